/*
 * Hands each action event to jMenuFileExit_actionPerformed of the given mainFrame; jbInit attaches
 * it to File > Exit.
 */
package aldator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class mainFrame_jMenuFileExit_ActionAdapter implements ActionListener
{
    mainFrame adaptee;

    mainFrame_jMenuFileExit_ActionAdapter(mainFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        adaptee.jMenuFileExit_actionPerformed(actionEvent);
    }
}
