/*
 * Hands each action event to popupStop_actionPerformed of the given mainFrame; jbInit attaches it
 * to the popup's Stop item.
 */
package aldator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class mainFrame_popupStop_actionAdapter implements ActionListener
{
    private mainFrame adaptee;

    mainFrame_popupStop_actionAdapter(mainFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.popupStop_actionPerformed(e);
    }
}
