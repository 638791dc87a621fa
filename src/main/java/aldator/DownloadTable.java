package aldator;

import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * The download list: a table over its own DownloadTableModel, drawing each row's file name and
 * progress bar.
 */
public class DownloadTable extends JTable {

  public DownloadTable(JScrollPane scrollPane) {
    // Cells whose column class is Download are drawn by DownloadRenderer.
    setDefaultRenderer(Download.class, new DownloadRenderer());
    // The Progress column shows the row's own progress bar with its text.
    setDefaultRenderer(JProgressBar.class, new TableCellRenderer() {
      public Component getTableCellRendererComponent(JTable table, Object value,
          boolean isSelected, boolean hasFocus, int row, int column) {
        // The cell value is the row's own bar and is itself returned as the renderer, so any other
        // value fails this cast.
        JProgressBar bar = (JProgressBar) value;
        bar.setStringPainted(true);
        return bar;
      }
    });
    // The model makes itself this table's model.
    new DownloadTableModel(this);
  }

  /** Fit the columns to the width of the scroll pane's view. */
  public void resize(JScrollPane scrollPane) {
    ((DownloadTableModel) getModel()).sizeToFit(scrollPane.getViewport().getWidth());
  }
}
