/*
 * Hands each action event to jMenuHelpAbout_actionPerformed of the given mainFrame; jbInit
 * attaches it to Help > About.
 */
package aldator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class mainFrame_jMenuHelpAbout_ActionAdapter implements ActionListener
{
    mainFrame adaptee;

    mainFrame_jMenuHelpAbout_ActionAdapter(mainFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        adaptee.jMenuHelpAbout_actionPerformed(actionEvent);
    }
}
