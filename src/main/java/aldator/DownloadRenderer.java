/*
 * Renders a table cell holding a Download as a label showing the article filename, with the text
 * colour chosen from the download's current status.
 */
package aldator;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class DownloadRenderer extends DefaultTableCellRenderer {
  public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
    
    // The cell value must be a Download; any other object fails this cast.
    Download d = (Download)value;
    JLabel label = (JLabel)super.getTableCellRendererComponent(table,
        d.getFilename(), isSelected, hasFocus, row, column);

    // Stopped and paused both show black, and a status matching none of these keeps the colour the
    // superclass call set.
    if (d.getStatus() == Download.STATE_STOPPED)
      label.setForeground(Color.BLACK);
    if (d.getStatus() == Download.STATE_PAUSED)
      label.setForeground(Color.BLACK);
    if (d.getStatus() == Download.STATE_DOWNLOADING)
      label.setForeground(new Color(0, 192, 0));
    if (d.getStatus() == Download.STATE_COMPLETE)
      label.setForeground(new Color(0, 0, 192));
    if (d.getStatus() == Download.STATE_FAILED)
      label.setForeground(new Color(192, 0, 0));

    return label;
    }
}
