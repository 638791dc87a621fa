/*
 * Relays File > Refresh clicks to the handler of the main frame it was built with, and keeps no
 * state of its own.
 */
package aldator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards File > Refresh to mainFrame.fileRefresh_actionPerformed, which refreshes the queue.
 */
class mainFrame_fileRefresh_actionAdapter implements ActionListener
{
    private mainFrame adaptee;

    mainFrame_fileRefresh_actionAdapter(mainFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.fileRefresh_actionPerformed(e);
    }
}
