/*
 * Passes each mouse click on the download table to itemTable_mouseClicked; other mouse events keep
 * MouseAdapter's empty defaults.
 */
package aldator;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class mainFrame_itemTable_mouseAdapter extends MouseAdapter
{
    private mainFrame adaptee;

    mainFrame_itemTable_mouseAdapter(mainFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void mouseClicked(MouseEvent e) {
        adaptee.itemTable_mouseClicked(e);
    }
}
