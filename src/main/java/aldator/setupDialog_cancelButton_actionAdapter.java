/*
 * Passes each Cancel-button action event to setupDialog.cancelButton_actionPerformed, which hides
 * the dialog, restores the original host and unlocks.
 */
package aldator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class setupDialog_cancelButton_actionAdapter implements ActionListener {
  private setupDialog adaptee;

  setupDialog_cancelButton_actionAdapter(setupDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.cancelButton_actionPerformed(e);
  }
}
