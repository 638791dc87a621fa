/*
 * Hands each action event to goButton_actionPerformed of the given mainFrame; jbInit attaches it
 * to the toolbar's Start All button.
 */
package aldator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class mainFrame_goButton_actionAdapter implements ActionListener
{
    private mainFrame adaptee;

    mainFrame_goButton_actionAdapter(mainFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.goButton_actionPerformed(e);
    }
}
