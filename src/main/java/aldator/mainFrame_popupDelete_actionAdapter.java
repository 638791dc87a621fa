/*
 * Hands each action event to popupDelete_actionPerformed of the given mainFrame; jbInit attaches
 * it to the popup's Delete item.
 */
package aldator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class mainFrame_popupDelete_actionAdapter implements ActionListener
{
    private mainFrame adaptee;

    mainFrame_popupDelete_actionAdapter(mainFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.popupDelete_actionPerformed(e);
    }
}
