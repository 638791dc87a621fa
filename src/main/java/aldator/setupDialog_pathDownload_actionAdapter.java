/*
 * Passes each action event from the download-path field, fired when Enter is pressed in it, to
 * pathDownload_actionPerformed on the setupDialog.
 */
package aldator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class setupDialog_pathDownload_actionAdapter implements ActionListener {
  private setupDialog adaptee;

  setupDialog_pathDownload_actionAdapter(setupDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.pathDownload_actionPerformed(e);
  }
}
