/*
 * Builds the main Swing window: a toolbar, File and Help menus, a download table in a scroll pane,
 * a row popup menu, and a split status area holding a status label and speedBar. jbInit attaches a
 * small adapter class to each control, and each adapter calls back one of the handler methods
 * here. Those handlers either act on the selected table rows through DownloadTableModel or hand
 * off to static AldaTor methods to refresh, start, pause, save or close the queue.
 */
package aldator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

public class mainFrame extends JFrame {
  JPanel contentPane;
  JMenuBar menuBar = new JMenuBar();
  JMenu menuFile = new JMenu();
  JMenuItem fileExit = new JMenuItem();
  JMenu menuHelp = new JMenu();
  JMenuItem helpAbout = new JMenuItem();
  JToolBar toolBar = new JToolBar();
  /**
   * Icons are loaded as class-path resources from the aldator package, next to mainFrame.class.
   */
  ImageIcon goImage = new ImageIcon(mainFrame.class.getResource("go.png"));
  ImageIcon stopImage = new ImageIcon(mainFrame.class.getResource("stop.png"));
  ImageIcon refreshImage = new ImageIcon(aldator.mainFrame.class.getResource("refresh.png"));
  ImageIcon downImage = new ImageIcon(mainFrame.class.getResource("down.png"));
  ImageIcon upImage = new ImageIcon(mainFrame.class.getResource("up.png"));

  JLabel statusBar = new JLabel();
  JPanel mainPanel = new JPanel();
  BorderLayout borderLayout2 = new BorderLayout();
  FlowLayout flowLayout1 = new FlowLayout();
  JScrollPane scrollPane = new JScrollPane();
  /**
   * DownloadTable is given scrollPane, the pane whose viewport holds it once jbInit runs.
   */
  DownloadTable itemTable = new DownloadTable(scrollPane);
  JMenuItem fileConfig = new JMenuItem();
  TitledBorder titledBorder1 = new TitledBorder("");
  JPopupMenu popupMenu = new JPopupMenu();
  JMenuItem popupStart = new JMenuItem();
  JMenuItem popupStop = new JMenuItem();
  JMenuItem popupDelete = new JMenuItem();
  JMenuItem fileRefresh = new JMenuItem();
  JButton goButton = new JButton();
  JButton stopButton = new JButton();
  JButton refreshButton = new JButton();
  JMenuItem fileStart = new JMenuItem();
  JMenuItem fileStop = new JMenuItem();
  BorderLayout borderLayout1 = new BorderLayout();
  DownloadObserver speedBar = new DownloadObserver();
  /**
   * Split pane that holds the status text and speedBar; jbInit sets their placement and resize
   * weight.
   */
  JSplitPane statusPanel = new JSplitPane();
  JButton upButton = new JButton();
  JButton downButton = new JButton();

  /**
   * An exception thrown while building the layout is printed and the constructor still returns,
   * leaving the frame as far as jbInit got.
   */
  public mainFrame() {
    try  {
      // Closing the window exits the JVM, but the window listener added in jbInit receives
      // windowClosing first, and this_windowClosing then calls AldaTor.close.
      setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      jbInit();
   }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  /**
   * Sets each component's properties and listeners first, then assembles the menu bar, toolbar,
   * popup and content pane regions.
   */
  private void jbInit() throws Exception {
    contentPane = (JPanel) this.getContentPane();
    contentPane.setLayout(borderLayout1);
    this.setSize(new Dimension(640, 480));
    this.setTitle("SurgeGet(" + AldaTor.VERSION + "): Download Binaries");
    this.addWindowListener(new mainFrame_this_windowAdapter(this));
    statusBar.setBorder(null);
    statusBar.setMaximumSize(new Dimension(200, 15));
    statusBar.setMinimumSize(new Dimension(200, 15));
    statusBar.setPreferredSize(new Dimension(200, 15));
    statusBar.setText(" ");
    fileExit.setToolTipText("Exit AldaTor");
    fileExit.setActionCommand("&Exit");
    fileExit.setText("Exit");
    fileExit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK, false));
    fileExit.addActionListener(new mainFrame_jMenuFileExit_ActionAdapter(this));
    menuFile.setText("File");
    menuHelp.setText("Help");
    helpAbout.setToolTipText("");
    helpAbout.setText("About");
    helpAbout.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK, false));
    helpAbout.addActionListener(new mainFrame_jMenuHelpAbout_ActionAdapter(this));
    mainPanel.setLayout(borderLayout2);
    mainPanel.setBorder(null);
    itemTable.setAlignmentX((float) 5.0);
    itemTable.setAlignmentY((float) 5.0);
    itemTable.setBorder(null);
    itemTable.setBorder(null);
    itemTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
    // Enabling cell selection and then disallowing columns leaves row selection only, so clicks
    // select whole rows, which the row handlers below work on.
    itemTable.setCellSelectionEnabled(true);
    itemTable.setColumnSelectionAllowed(false);
    itemTable.setRowSelectionAllowed(true);
    itemTable.setShowHorizontalLines(false);
    itemTable.setShowVerticalLines(false);
    // Both double left clicks and right clicks on the table go to itemTable_mouseClicked.
    itemTable.addMouseListener(new mainFrame_itemTable_mouseAdapter(this));
    itemTable.setDragEnabled(true);

    fileConfig.setToolTipText("Configure AldaTor options.");
    fileConfig.setText("Config");
    fileConfig.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK, false));
    fileConfig.addActionListener(new mainFrame_fileConfig_actionAdapter(this));
    toolBar.setBorder(null);
    // Paints the empty part of the viewport below the rows white.
    scrollPane.getViewport().setBackground(Color.white);
    scrollPane.setBorder(null);
    popupStart.setText("Start");
    popupStart.addActionListener(new mainFrame_popupStart_actionAdapter(this));
    popupStop.setText("Stop");
    popupStop.addActionListener(new mainFrame_popupStop_actionAdapter(this));
    popupDelete.setText("Delete");
    popupDelete.addActionListener(new mainFrame_popupDelete_actionAdapter(this));
    fileRefresh.setToolTipText("Refresh the Queue");
    fileRefresh.setActionCommand("Refresh");
    fileRefresh.setText("Refresh");
    fileRefresh.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK, false));
    fileRefresh.addActionListener(new mainFrame_fileRefresh_actionAdapter(this));
    goButton.setIcon(goImage);
    goButton.setRolloverIcon(null);
    goButton.setText("Start All");
    goButton.addActionListener(new mainFrame_goButton_actionAdapter(this));
    stopButton.setIcon(stopImage);
    stopButton.setText("Stop All");
    stopButton.addActionListener(new mainFrame_stopButton_actionAdapter(this));
    refreshButton.setIcon(refreshImage);
    refreshButton.setText("Refresh");
    refreshButton.addActionListener(new mainFrame_refreshButton_actionAdapter(this));
    fileStart.setText("Start All");
    fileStart.addActionListener(new mainFrame_fileStart_actionAdapter(this));
    fileStop.setText("Stop All");
    fileStop.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK, false));
    fileStop.addActionListener(new mainFrame_fileStop_actionAdapter(this));
    // Zero sizes let the divider shrink speedBar completely. With a resize weight of 0.8, the left
    // side gets 80% of any extra width.
    speedBar.setMaximumSize(new Dimension(0, 0));
    speedBar.setMinimumSize(new Dimension(0, 0));
    speedBar.setPreferredSize(new Dimension(0, 0));
    statusPanel.setResizeWeight(0.8);
    upButton.setActionCommand("Move up");
    upButton.setIcon(upImage);
    upButton.setText("Move up");
    upButton.addActionListener(new mainFrame_upButton_actionAdapter(this));
    downButton.setIcon(downImage);
    downButton.setText("Move down");
    downButton.addActionListener(new mainFrame_downButton_actionAdapter(this));
    menuBar.add(menuFile);
    menuFile.add(fileStart);
    menuFile.add(fileStop);
    menuFile.add(fileRefresh);
    menuFile.add(fileConfig);
    menuFile.add(fileExit);
    menuBar.add(menuHelp);
    menuHelp.add(helpAbout);
    this.setJMenuBar(menuBar);
    toolBar.add(goButton);
    toolBar.add(stopButton);
    toolBar.add(refreshButton);
    toolBar.add(upButton);
    toolBar.add(downButton);
    mainPanel.add(scrollPane, BorderLayout.CENTER);
    // The table goes into the viewport so that it scrolls, and scrollPane fills the centre of
    // mainPanel.
    scrollPane.getViewport().add(itemTable);
    popupMenu.add(popupStart);
    popupMenu.add(popupStop);
    popupMenu.add(popupDelete);
    contentPane.add(mainPanel, BorderLayout.CENTER);
    // In JSplitPane, TOP and BOTTOM name the same slots as LEFT and RIGHT, and the default split
    // is horizontal, so statusBar sits to the left of speedBar.
    statusPanel.add(statusBar, JSplitPane.TOP);
    statusPanel.add(speedBar, JSplitPane.BOTTOM);
    contentPane.add(statusPanel, BorderLayout.SOUTH);
    contentPane.add(toolBar, BorderLayout.NORTH);
  }

  /**
   * Shared by File > Exit and Ctrl+X. Shutdown goes through AldaTor.close instead of disposing the
   * frame here.
   */
  void jMenuFileExit_actionPerformed(ActionEvent actionEvent) {
    AldaTor.close();
  }

  void jMenuHelpAbout_actionPerformed(ActionEvent actionEvent) {
    mainFrame_AboutBox dlg = new mainFrame_AboutBox(this);
    Dimension dlgSize = dlg.getPreferredSize();
    Dimension frmSize = getSize();
    Point loc = getLocation();

    // Centres the dialog on the frame. For example, a 640-wide frame at x 100 with a 300-wide
    // dialog gives x = (640 - 300) / 2 + 100 = 270.
    dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
    dlg.setModal(true);
    dlg.pack();
    // The dialog is modal, so show blocks until the About box is closed.
    dlg.show();
  }

  public void fileConfig_actionPerformed(ActionEvent e) {
    setupDialog d = new setupDialog(this, "Setup", true);
    // Centres the setup dialog over this frame before showing it.
    d.setLocationRelativeTo(this);
    d.show();
  }

  /**
   * On a double left click, each selected row shows its errors if it failed, and otherwise
   * resumes. A right click selects the clicked row if needed and opens the popup menu.
   */
  public void itemTable_mouseClicked(MouseEvent e) {
    if (e.getButton() == MouseEvent.BUTTON1) {
      if (e.getClickCount() == 2) {
        DownloadTableModel tm =  (DownloadTableModel)itemTable.getModel();
        ListSelectionModel m =  itemTable.getSelectionModel();
        // Walks from the highest to the lowest selected index and checks each row, since the
        // selection can have gaps. With nothing selected, the max index is -1 and the loop does
        // not run.
        for (int index = m.getMaxSelectionIndex();index != -1 && index >= m.getMinSelectionIndex();index--) {
          if (itemTable.isRowSelected(index)) {
            Download d = tm.get(index);
            // A failed download lists its errors one per line, each indented two spaces.
            // AldaTor.resetStatus runs only after the modal dialog is dismissed. Downloads in any
            // other state are resumed.
            if (d.getStatus() == Download.STATE_FAILED) {
              int nerr;
              String[] errList = d.getErrors();
              String errString = "The following errors occured:\n";
              for (nerr = 0;nerr<errList.length;nerr++)
                errString = errString + "  " + errList[nerr] +"\n";
            JOptionPane.showMessageDialog(this, errString);
            AldaTor.resetStatus();
            }
            else
              d.resume();
          }
        }
      }
    }
    //Show the popup menu
    else if (e.getButton() == MouseEvent.BUTTON3) {
      int row;

      // A right click below the last row hits no row, so no menu is shown.
      if((row = itemTable.rowAtPoint(e.getPoint())) == -1)
        return;

      // A click inside the current selection keeps that selection, so the popup acts on every
      // selected row. A click outside it selects only the clicked row.
      if(!itemTable.isRowSelected(row))
        itemTable.setRowSelectionInterval(row,row);

      popupMenu.show(itemTable, e.getX(), e.getY());
    }
}

  public void this_windowClosing(WindowEvent e) {
    AldaTor.close();
  }

  public void fileRefresh_actionPerformed(ActionEvent e) {
    AldaTor.refreshQueue();
  }

  public void popupDelete_actionPerformed(ActionEvent e) {
    DownloadTableModel tm =  (DownloadTableModel)itemTable.getModel();
    ListSelectionModel m =  itemTable.getSelectionModel();
    int cnt = 0;
    // Deleting from the highest index down keeps the lower indexes that are still to be visited
    // pointing at the same rows.
    for (int index = m.getMaxSelectionIndex();index != -1 && index >= m.getMinSelectionIndex();index--) {
      if (itemTable.isRowSelected(index)) {
        Download d = tm.del(index);
        AldaTor.removeFromQueue(d);
        d.delete();
        cnt++;
      }
    }
    // The queue is saved once, after all deletions, and the number of removed rows is passed to
    // AldaTor.status.
    AldaTor.saveQueue();
    AldaTor.status(cnt + "Item(s) deleted",false);
  }

  /**
   * Resumes the download of each selected row, walking the selection the same way as
   * itemTable_mouseClicked.
   */
  public void popupStart_actionPerformed(ActionEvent e) {
    DownloadTableModel tm =  (DownloadTableModel)itemTable.getModel();
    ListSelectionModel m =  itemTable.getSelectionModel();
    for (int index = m.getMaxSelectionIndex();index != -1 && index >= m.getMinSelectionIndex();index--)
      if (itemTable.isRowSelected(index)) {
        Download d = tm.get(index);
        d.resume();
      }
  }

  /**
   * Ignores the selection and calls AldaTor.pauseAll with true, while Stop All on the toolbar and
   * in the File menu passes false.
   */
  public void popupStop_actionPerformed(ActionEvent e) {
    AldaTor.pauseAll(true);
  }

  /**
   * Refreshes the queue before starting everything, the same steps as File > Start All.
   */
  public void goButton_actionPerformed(ActionEvent e) {
    AldaTor.refreshQueue();
    AldaTor.startAll(false);
  }

  public void stopButton_actionPerformed(ActionEvent e) {
    AldaTor.pauseAll(false);
  }

  /**
   * Unlike File > Refresh, sets the queue.age setting to "0" before refreshing.
   */
  public void refreshButton_actionPerformed(ActionEvent e) {
    AldaTor.setSetting("queue.age", "0");
    AldaTor.refreshQueue();
  }

  public void fileStart_actionPerformed(ActionEvent e) {
    AldaTor.refreshQueue();
    AldaTor.startAll(false);
  }

  public void fileStop_actionPerformed(ActionEvent e) {
    AldaTor.pauseAll(false);
  }

  /**
   * Visits rows top-down. A selected row moves up only if it is not row 0 and the row above it is
   * unselected, so a selected block that begins at row 0 stays where it is.
   */
  public void upButton_actionPerformed(ActionEvent e) {
    DownloadTableModel tm =  (DownloadTableModel)itemTable.getModel();
    ListSelectionModel m =  itemTable.getSelectionModel();
    for (int index = m.getMinSelectionIndex();index <= m.getMaxSelectionIndex();index++)
      if (
          itemTable.isRowSelected(index) && // cur is selected
          (index != 0) && // cur not first row
          (!itemTable.isRowSelected(index-1)) // prev is not selected
          )

        tm.move(index,index-1);
  }

  /**
   * Mirrors upButton_actionPerformed by visiting rows bottom-up. A selected row moves down only if
   * it is not the last row and the row below it is unselected.
   */
  public void downButton_actionPerformed(ActionEvent e) {
    DownloadTableModel tm =  (DownloadTableModel)itemTable.getModel();
    ListSelectionModel m =  itemTable.getSelectionModel();
    for (int index = m.getMaxSelectionIndex();index != -1 && index >= m.getMinSelectionIndex();index--)
      if (
          itemTable.isRowSelected(index) && // cur is selected
          (index != tm.size() - 1) && // cur not last row
          (!itemTable.isRowSelected(index + 1)) // next is not selected
          )

        tm.move(index,index+1);
  }
}
