/*
 * Passes each OK-button action event to setupDialog.okButton_actionPerformed, which confirms any
 * host switch, then saves and applies the settings.
 */
package aldator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class setupDialog_okButton_actionAdapter implements ActionListener {
  private setupDialog adaptee;

  setupDialog_okButton_actionAdapter(setupDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.okButton_actionPerformed(e);
  }
}
