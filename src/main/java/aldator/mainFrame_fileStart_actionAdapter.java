/*
 * Hands each action event to fileStart_actionPerformed of the given mainFrame; jbInit attaches it
 * to File > Start All.
 */
package aldator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class mainFrame_fileStart_actionAdapter implements ActionListener
{
    private mainFrame adaptee;

    mainFrame_fileStart_actionAdapter(mainFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.fileStart_actionPerformed(e);
    }
}
