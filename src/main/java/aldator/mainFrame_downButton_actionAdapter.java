/*
 * Hands each action event to downButton_actionPerformed of the given mainFrame; jbInit attaches it
 * to the Move down button.
 */
package aldator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class mainFrame_downButton_actionAdapter implements ActionListener
{
    private mainFrame adaptee;

    mainFrame_downButton_actionAdapter(mainFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.downButton_actionPerformed(e);
    }
}
