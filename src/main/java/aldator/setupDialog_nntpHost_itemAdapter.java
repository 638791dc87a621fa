/*
 * Passes each nntpHost item event, whether selected or deselected, to nntpHost_itemStateChanged,
 * which acts only on selection.
 */
package aldator;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class setupDialog_nntpHost_itemAdapter implements ItemListener {
  private setupDialog adaptee;

  setupDialog_nntpHost_itemAdapter(setupDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void itemStateChanged(ItemEvent e) {
    adaptee.nntpHost_itemStateChanged(e);
  }
}
