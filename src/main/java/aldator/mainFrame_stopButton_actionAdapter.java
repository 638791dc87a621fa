/*
 * Forwards each action event it receives, unchanged, to stopButton_actionPerformed on the
 * mainFrame passed to its constructor.
 */
package aldator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class mainFrame_stopButton_actionAdapter implements ActionListener {

  private mainFrame adaptee;
  mainFrame_stopButton_actionAdapter(mainFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.stopButton_actionPerformed(e);
  }

}
