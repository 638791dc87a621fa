/*
 * Forwards each action event it receives, unchanged, to nntpMax_actionPerformed on the setupDialog
 * given at construction.
 */
package aldator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class setupDialog_nntpMax_actionAdapter implements ActionListener {
  private setupDialog adaptee;

  setupDialog_nntpMax_actionAdapter(setupDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.nntpMax_actionPerformed(e);
  }
}
