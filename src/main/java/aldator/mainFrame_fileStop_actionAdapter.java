/*
 * Hands each action event to fileStop_actionPerformed of the given mainFrame; jbInit attaches it
 * to File > Stop All.
 */
package aldator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class mainFrame_fileStop_actionAdapter implements ActionListener
{
    private mainFrame adaptee;

    mainFrame_fileStop_actionAdapter(mainFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.fileStop_actionPerformed(e);
    }
}
