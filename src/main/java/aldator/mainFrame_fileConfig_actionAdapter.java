package aldator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the File > Config menu item to mainFrame.fileConfig_actionPerformed, which opens the
 * setup dialog.
 */
class mainFrame_fileConfig_actionAdapter implements ActionListener
{
    /**
     * The frame whose handler runs; set once by the constructor.
     */
    private mainFrame adaptee;

    mainFrame_fileConfig_actionAdapter(mainFrame adaptee) {
        this.adaptee = adaptee;
    }

    /**
     * The event is passed on unchanged.
     */
    public void actionPerformed(ActionEvent e) {
        adaptee.fileConfig_actionPerformed(e);
    }
}
