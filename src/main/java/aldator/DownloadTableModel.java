/*
 * Keeps an ordered list of Download rows for a JTable, shown as the download, its grouped byte
 * count, its status text and its progress bar. The model installs itself on the table and observes
 * each added download, so a notification from one repaints just its row. Fixed columns only widen,
 * to the widest header or cell rendered so far, while columns marked -1 share whatever width
 * sizeToFit leaves over.
 */
package aldator;

import java.awt.Component;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class DownloadTableModel
  extends AbstractTableModel
  implements Observer {

  private final String[] columnNames = {
    "File", "Size", "Status", "Progress"};
  private final Class[] columnClasses = {
      Download.class, String.class, String.class, JProgressBar.class};
  /**
   * A -1 marks a column that shares the leftover width in sizeToFit; other entries start at 0 and
   * only grow, in calcWidth.
   */
  private final int[] columnWidth = {
      -1, 0, 0, -1};

  private final Vector data = new Vector();
  private JTable table;

  public DownloadTableModel(JTable _table) {
    table = _table;
    table.setModel(this); // model must be set before computing widths
    // Row -1 stands for the header, so each fixed column starts at least as wide as its title.
    calcWidth( -1);
  }

  // Add item at the end.
  public void add(Download item) {
    add(item, data.size());
  }

  // Add item at the specified row.
  public void add(Download item, int rowIndex) {
    // An index out of range is ignored without any event; rowIndex equal to size appends.
    if (rowIndex >= 0 && rowIndex <= data.size()) {
      data.insertElementAt(item, rowIndex);
      item.addObserver(this);
      calcWidth(rowIndex);
      fireTableRowsInserted(rowIndex, rowIndex);
    }
  }

  public Enumeration elements() {
    return data.elements();
  }

  public Download get(int rowIndex) {
    return (Download) data.elementAt(rowIndex);
  }

  // Delete item.
  public Download del(int rowIndex) {
    Download d = (Download) data.remove(rowIndex);
    fireTableRowsDeleted(rowIndex, rowIndex);
    return d;
  }

  // Delete all items.
  public void clear() {
    // The count is taken before clearing so the delete event spans every row that existed; each
    // download is stopped first.
    int maxItem = data.size();
    Enumeration e = elements();
    while (e.hasMoreElements()) {
      Download d = (Download) e.nextElement();
      d.stop();
    }
    data.clear();
    if (maxItem > 0) fireTableRowsDeleted(0, maxItem - 1);
  }

  // Move item to another row.
  public void move(int rowIndex, int to) {
    // Read before the vector changes, while rowIndex still names the moved download.
    boolean selected = table.isRowSelected(rowIndex);
    Download d = (Download) data.remove(rowIndex);
    // After the removal, to counts in the shortened list: moving row 1 to 3 in A B C D E gives A C
    // D B E, with B at row 3.
    data.insertElementAt(d, to);
    // The selection follows the moved row.
    if (selected) {
      table.removeRowSelectionInterval(rowIndex, rowIndex);
      table.addRowSelectionInterval(to, to);
    }
    // Every row between the two positions has shifted, so the whole span is reported, lower index
    // first.
    if (rowIndex < to) {
      fireTableRowsUpdated(rowIndex, to);
    }
    else {
      fireTableRowsUpdated(to, rowIndex);
    }
  }

  public int size() {
    return data.size();
  }

  public int getColumnCount() {
    return columnNames.length;
  }

  public int getPreferredColumnWidth(int columnIndex) {
    return columnWidth[columnIndex];
  }

  /**
   * Fixed columns get their measured width, which is taken off width; the rest is split evenly
   * among the -1 columns, e.g. 600 with Size 80 and Status 120 leaves 400, so File and Progress
   * get 200 each.
   */
  public void sizeToFit(int width) {
    TableColumnModel tcm = table.getColumnModel();
    int mode = table.getAutoResizeMode();
    table.setAutoResizeMode(table.AUTO_RESIZE_OFF);
    int variables = 0;
    for (int i = 0; i < getColumnCount(); i++) {
      if (columnWidth[i] == -1) {
        variables++;
      }
      else {
        tcm.getColumn(i).setPreferredWidth(columnWidth[i]);
        width -= columnWidth[i];
      }
    }
    for (int i = 0; i < getColumnCount(); i++) {
      if (columnWidth[i] == -1) {
        tcm.getColumn(i).setPreferredWidth(width / variables);
      }
    }
    table.setAutoResizeMode(mode);
  }

  public int getRowCount() {
    return data.size();
  }

  public Object getValueAt(int rowIndex, int columnIndex) {
    if (rowIndex >= 0 && rowIndex < data.size()) {
      Download item = (Download) data.elementAt(rowIndex);
      return itemValue(item, columnIndex);
    }
    return null;
  }

  public boolean isCellEditable(int row, int col) {
    return false;
  }

  public String getColumnName(int col) {
    return columnNames[col];
  }

  public Class getColumnClass(int col) {
    return columnClasses[col];
  }

  public void update(Observable o, Object arg) {
    // indexOf matches by equals; an Observable no longer in the list, such as a deleted download,
    // changes nothing.
    int index = data.indexOf(o);
    if (index != -1) {
      fireTableRowsUpdated(index, index);
    }
  }

  /**
   * For each fixed column, renders the value at rowIndex with the table's renderer and keeps the
   * larger of the current width and the rendered preferred width plus one.
   */
  private void calcWidth(int rowIndex) {
    for (int i = 0; i < columnNames.length; i++) {
      if (columnWidth[i] != -1) {
	TableCellRenderer r = table.getCellRenderer(rowIndex, i);
	if (r != null) {
	  Component c = r.getTableCellRendererComponent(table, itemAt(rowIndex, i),
	      false, false, rowIndex, i);
	  if (c != null && c.getPreferredSize().width + 1 > columnWidth[i]) {
	    columnWidth[i] = c.getPreferredSize().width + 1;
	  }
	}
      }
    }
  }

  private Object itemAt(int rowIndex, int columnIndex) {
    if (rowIndex == -1) {
      return columnNames[columnIndex];
    }
    else {
      return itemValue( (Download) data.elementAt(rowIndex), columnIndex);
    }
  }

  private Object itemValue(Download item, int columnIndex) {
    if (columnIndex == 0) {
      return item;
    }
    else if (columnIndex == 1) {
      DecimalFormat f = new DecimalFormat();
      f.setGroupingSize(3);
      return f.format(item.bytes);
    }
    else if (columnIndex == 2) {
      return item.statusText();
    }
    else if (columnIndex == 3) {
      return item.progressBar;
    }
   return null;
  }

}
