/*
 * Forwards each action event it receives, unchanged, to upButton_actionPerformed on the mainFrame
 * passed to its constructor.
 */
package aldator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class mainFrame_upButton_actionAdapter implements ActionListener
{
  private mainFrame adaptee;

  mainFrame_upButton_actionAdapter(mainFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.upButton_actionPerformed(e);
  }
}
