/*
 * Forwards window-closing events to this_windowClosing on the given mainFrame; other window events
 * keep WindowAdapter's empty defaults.
 */
package aldator;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class mainFrame_this_windowAdapter extends WindowAdapter {
  private mainFrame adaptee;
  mainFrame_this_windowAdapter(mainFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void windowClosing(WindowEvent e) {
    adaptee.this_windowClosing(e);
  }
}
