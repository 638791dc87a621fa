package aldator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the File > Config menu item to mainFrame.jMenuItem1_actionPerformed, which opens the
 * setup dialog.
 */
class mainFrame_jMenuItem1_actionAdapter implements ActionListener
{
    private mainFrame adaptee;

    mainFrame_jMenuItem1_actionAdapter(mainFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jMenuItem1_actionPerformed(e);
    }
}
