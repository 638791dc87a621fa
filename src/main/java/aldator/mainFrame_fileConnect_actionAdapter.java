package aldator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards File > Refresh to mainFrame.fileConnect_actionPerformed, which refreshes the queue.
 */
class mainFrame_fileConnect_actionAdapter implements ActionListener
{
    private mainFrame adaptee;

    mainFrame_fileConnect_actionAdapter(mainFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.fileConnect_actionPerformed(e);
    }
}
