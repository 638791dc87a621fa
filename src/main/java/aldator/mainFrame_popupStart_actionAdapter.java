/*
 * Hands each action event to popupStart_actionPerformed of the given mainFrame; jbInit attaches it
 * to the popup's Start item.
 */
package aldator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class mainFrame_popupStart_actionAdapter implements ActionListener
{
    private mainFrame adaptee;

    mainFrame_popupStart_actionAdapter(mainFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.popupStart_actionPerformed(e);
    }
}
