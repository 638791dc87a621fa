/*
 * Forwards each action event it receives, unchanged, to refreshButton_actionPerformed on the
 * mainFrame passed to its constructor.
 */
package aldator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class mainFrame_refreshButton_actionAdapter implements ActionListener {
  private mainFrame adaptee;

  mainFrame_refreshButton_actionAdapter(mainFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.refreshButton_actionPerformed(e);
  }
}
