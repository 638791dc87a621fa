/*
 * Modal settings dialog that edits the news-server connection details, the connection and speed
 * limits, and the download, temp and log folders held by AldaTor. The constructor takes AldaTor's
 * lock, builds the layout, lists each subfolder of the root path as a host, and then copies the
 * stored settings into the fields. Picking another host stores it as nntp.host and at once reloads
 * that host's settings into the fields. OK checks a host change against running downloads, saves
 * the details and paths, releases the lock and refreshes the queue. Cancel restores the original
 * host and releases the lock.
 */
package aldator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileFilter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class setupDialog extends JDialog
{

   /**
    * Index in nntpHost of the folder whose name matched nntp.host when the dialog opened, or 0
    * when none matched; OK compares against it to spot a host change, and Cancel reselects it.
    */
   int currentHost;

   JPanel setupPanel = new JPanel();
   JLabel downFldLabel = new JLabel();
   JTextField pathDownload = new JTextField();
   JButton cancelButton = new JButton();
   JButton okButton = new JButton();
   TitledBorder titledBorder1 = new TitledBorder("");
   JLabel serverLabel = new JLabel();
   JTextField nntpPort = new JTextField();
   JLabel portLabel = new JLabel();
   JLabel userLabel = new JLabel();
   JTextField nntpUser = new JTextField();
   JTextField nntpPass = new JTextField();
   JLabel passLabel = new JLabel();
   GridBagLayout gridBagLayout1 = new GridBagLayout();
   JPanel buttonsPanel = new JPanel();
   JPanel settingsPanel = new JPanel();
   JLabel logFldLabel = new JLabel();
   JTextField pathLog = new JTextField();
   JLabel maxConLabel = new JLabel();
   JLabel TmpFldLabel = new JLabel();
   JTextField pathTemp = new JTextField();
   /**
    * Editable, so the user can select a typed name; a name that matches no folder has index -1,
    * which always differs from currentHost.
    */
   JComboBox nntpHost = new JComboBox();
   GridBagLayout gridBagLayout2 = new GridBagLayout();
   GridBagLayout gridBagLayout3 = new GridBagLayout();
   JLabel maxSpdLabel = new JLabel();
   JPanel pathPanel = new JPanel();
   GridBagLayout gridBagLayout4 = new GridBagLayout();
   Border border1 = BorderFactory.createBevelBorder(BevelBorder.RAISED,Color.white,Color.white,new Color(115, 114, 105),new Color(165, 163, 151));
   Border border2 = BorderFactory.createBevelBorder(BevelBorder.LOWERED,Color.white,Color.white,new Color(115, 114, 105),new Color(165, 163, 151));
   JPanel miscPanel = new JPanel();
   GridBagLayout gridBagLayout5 = new GridBagLayout();
   GridBagLayout gridBagLayout6 = new GridBagLayout();
   /**
    * This combo and nntpMax hold String items, so setSelectedItem with a stored setting matches
    * them by equals. Both are editable, so a stored value outside the list, such as "7", is still
    * shown and is returned as typed.
    */
   JComboBox nntpMaxSpeed = new JComboBox();
   JComboBox nntpMax = new JComboBox();


   //Construct the dialog
   public setupDialog(Frame owner, String title, boolean modal) {
      super(owner, title, modal);
      try  {
      this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      // Closing the window cancels, as the Cancel button does.
      this.addWindowListener(new WindowAdapter() {public void windowClosing(WindowEvent we) {cancelButton_actionPerformed(null);}});
         jbInit();
         pack();
      }
      catch(Exception e) {
         // A failure while building components is only printed; the lock is still taken and the
         // fields are still filled.
         e.printStackTrace();
      }
      // The lock is released by a successful OK, by Cancel and by closing the window.
      AldaTor.doLock();
      firstTime();
      // Fills the fields from whatever nntp.host holds now, after firstTime's selections may have
      // changed it.
      init();
   }

   //Construct the dialog
   public setupDialog() {
     // The main constructor has run jbInit().
     this(new Frame(),"setupDialog",false);
   }

   /**
    * Lists each direct subfolder of the root path as a host entry, selects the one named by
    * nntp.host, and fills the two limit combos with fixed choices. Example: folders a, b, c with
    * nntp.host "b" give currentHost 1.
    */
   private void firstTime() {

      File root = new File(AldaTor.getPath("path.root"));
      // Read before the list is filled, because adding the first item to the empty combo selects
      // it; that fires the item listener, which overwrites nntp.host with that folder's name.
      String host = AldaTor.getSetting("nntp.host");
      nntpHost.removeAllItems();
      File folders[] = root.listFiles(new FileFilter() {public boolean accept(File file) {return file.isDirectory();}});


      currentHost = 0;
      for (int i=0; i<folders.length;i++) {
        nntpHost.addItem(folders[i].getName());
        // With no match currentHost stays 0, so the first folder stays selected and stays stored
        // as nntp.host.
        if (folders[i].getName().equals(host)) currentHost = i;
      }
      // With no host folders the combo stays empty, and nothing is selected.
      if (folders.length > 0) nntpHost.setSelectedIndex(currentHost);

      // Fixed choices for the connection limit; init then selects the stored value among them.
      nntpMax.addItem("0");
      nntpMax.addItem("2");
      nntpMax.addItem("5");
      nntpMax.addItem("10");
      nntpMax.addItem("20");
      nntpMax.addItem("50");
      nntpMax.addItem("100");

      // The same fixed choices for the speed limit, which its label gives in k/s.
      nntpMaxSpeed.addItem("0");
      nntpMaxSpeed.addItem("2");
      nntpMaxSpeed.addItem("5");
      nntpMaxSpeed.addItem("10");
      nntpMaxSpeed.addItem("20");
      nntpMaxSpeed.addItem("50");
      nntpMaxSpeed.addItem("100");
   }

   /**
    * Copies the current host's stored settings and the three paths into the fields, replacing
    * anything typed. It runs at construction and after every host selection, so unsaved edits are
    * lost when the host changes.
    */
   private void init() {
      nntpPort.setText(AldaTor.getSetting("nntp.port"));
      nntpUser.setText(AldaTor.getSetting("nntp.user.name"));
      nntpPass.setText(AldaTor.getSetting("nntp.user.pass"));
      nntpMax.setSelectedItem(AldaTor.getSetting("nntp.max"));
      nntpMaxSpeed.setSelectedItem(AldaTor.getSetting("nntp.maxspeed"));
      pathDownload.setText(AldaTor.getPath("path.download"));
      pathTemp.setText(AldaTor.getPath("path.temp"));
      pathLog.setText(AldaTor.getPath("path.log"));
   }

   //Component initialization
   private void jbInit() throws Exception  {

      // setupPanel stacks four sub-panels in one column: settings at row 0, limits at row 1, paths
      // at row 2 and buttons at row 3. Each sub-panel puts its labels in column 0, anchored west,
      // and its fields in column 1, filling their cells.
      setupPanel.setBorder(BorderFactory.createRaisedBevelBorder());
      setupPanel.setMinimumSize(new Dimension(430, 246));
      setupPanel.setPreferredSize(new Dimension(430, 246));
      setupPanel.setLayout(gridBagLayout6);

      okButton.setMaximumSize(new Dimension(65, 23));
      okButton.setMinimumSize(new Dimension(65, 23));
      okButton.setPreferredSize(new Dimension(65, 23));
      // Every label is fixed at 100x15, and every field prefers a width of 300 with a minimum of
      // 80. With 2-pixel left insets a row needs 404 of the 421 pixels the sub-panels prefer, and
      // zero weights leave the rest unassigned.
      serverLabel.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
      serverLabel.setMaximumSize(new Dimension(100, 15));
      serverLabel.setMinimumSize(new Dimension(100, 15));
      serverLabel.setPreferredSize(new Dimension(100, 15));
      serverLabel.setText("NNTP Server");
      nntpPort.setMinimumSize(new Dimension(80, 20));
      nntpPort.setPreferredSize(new Dimension(300, 20));
      nntpPort.setText("");
      portLabel.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
      portLabel.setMaximumSize(new Dimension(100, 15));
      portLabel.setMinimumSize(new Dimension(100, 15));
      portLabel.setPreferredSize(new Dimension(100, 15));
      portLabel.setText("Port");
      userLabel.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
      userLabel.setMaximumSize(new Dimension(100, 15));
      userLabel.setMinimumSize(new Dimension(100, 15));
      userLabel.setPreferredSize(new Dimension(100, 15));
      userLabel.setText("Username");
      passLabel.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
      passLabel.setMaximumSize(new Dimension(100, 15));
      passLabel.setMinimumSize(new Dimension(100, 15));
      passLabel.setPreferredSize(new Dimension(100, 15));
      passLabel.setText("Password");
      downFldLabel.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
      downFldLabel.setMaximumSize(new Dimension(100, 15));
      downFldLabel.setMinimumSize(new Dimension(100, 15));
      downFldLabel.setPreferredSize(new Dimension(100, 15));
      cancelButton.setText("Cancel");
      // The adapters forward clicks to okButton_actionPerformed and cancelButton_actionPerformed
      // below.
      cancelButton.addActionListener(new setupDialog_cancelButton_actionAdapter(this));
      okButton.setText("Ok");
      okButton.addActionListener(new setupDialog_okButton_actionAdapter(this));
      logFldLabel.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
      logFldLabel.setMaximumSize(new Dimension(100, 15));
      logFldLabel.setMinimumSize(new Dimension(100, 15));
      logFldLabel.setPreferredSize(new Dimension(100, 15));
      logFldLabel.setText("Log Folder");
      pathLog.setMinimumSize(new Dimension(80, 20));
      pathLog.setPreferredSize(new Dimension(300, 20));
      pathLog.setText("");
      maxConLabel.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
      maxConLabel.setMaximumSize(new Dimension(100, 15));
      maxConLabel.setMinimumSize(new Dimension(100, 15));
      maxConLabel.setPreferredSize(new Dimension(100, 15));
      maxConLabel.setText("Max Connections");
      TmpFldLabel.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
      TmpFldLabel.setMaximumSize(new Dimension(100, 15));
      TmpFldLabel.setMinimumSize(new Dimension(100, 15));
      TmpFldLabel.setPreferredSize(new Dimension(100, 15));
      TmpFldLabel.setText("Temp Folder");
      nntpHost.setMinimumSize(new Dimension(80, 19));
      nntpHost.setPreferredSize(new Dimension(300, 19));
      nntpHost.setRequestFocusEnabled(true);
      nntpHost.setEditable(true);
      // Registered here, before firstTime fills the combo, so each selection made there already
      // reaches nntpHost_itemStateChanged.
      nntpHost.addItemListener(new setupDialog_nntpHost_itemAdapter(this));
      settingsPanel.setLayout(gridBagLayout3);
      maxSpdLabel.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
      maxSpdLabel.setMaximumSize(new Dimension(100, 15));
      maxSpdLabel.setMinimumSize(new Dimension(100, 15));
      maxSpdLabel.setPreferredSize(new Dimension(100, 15));
      maxSpdLabel.setText("Max Speed (k/s)");
      pathDownload.addActionListener(new setupDialog_pathDownload_actionAdapter(this));
      pathPanel.setBorder(BorderFactory.createEtchedBorder());
      pathPanel.setMinimumSize(new Dimension(200, 71));
      pathPanel.setPreferredSize(new Dimension(421, 71));
      pathPanel.setLayout(gridBagLayout4);
      nntpUser.setMinimumSize(new Dimension(80, 20));
      nntpUser.setPreferredSize(new Dimension(300, 20));
      nntpPass.setMinimumSize(new Dimension(80, 20));
      nntpPass.setPreferredSize(new Dimension(300, 20));
      pathDownload.setMinimumSize(new Dimension(80, 20));
      pathDownload.setPreferredSize(new Dimension(300, 20));
      pathTemp.setMinimumSize(new Dimension(80, 20));
      pathTemp.setPreferredSize(new Dimension(300, 20));
      settingsPanel.setBorder(BorderFactory.createEtchedBorder());
      settingsPanel.setMinimumSize(new Dimension(200, 94));
      settingsPanel.setPreferredSize(new Dimension(421, 94));
      buttonsPanel.setBorder(null);
      buttonsPanel.setMinimumSize(new Dimension(200, 30));
      buttonsPanel.setPreferredSize(new Dimension(421, 30));
      miscPanel.setLayout(gridBagLayout5);
      miscPanel.setBorder(BorderFactory.createEtchedBorder());
      miscPanel.setMinimumSize(new Dimension(200, 46));
      miscPanel.setPreferredSize(new Dimension(421, 46));
      // Blocks input to the owner frame while the dialog is shown, whatever modal flag the
      // constructor received.
      this.setModal(true);
      this.setResizable(false);
      nntpMaxSpeed.setMinimumSize(new Dimension(80, 19));
      nntpMaxSpeed.setPreferredSize(new Dimension(300, 19));
      nntpMaxSpeed.setRequestFocusEnabled(true);
      nntpMaxSpeed.setEditable(true);
      nntpMax.setMinimumSize(new Dimension(80, 19));
      nntpMax.setPreferredSize(new Dimension(300, 19));
      nntpMax.setEditable(true);

      buttonsPanel.add(okButton, null);
      buttonsPanel.add(cancelButton, null);
      // setupPanel is the only child added to the content pane, so pack() sizes the dialog around
      // its 430x246 preferred size.
      this.getContentPane().add(setupPanel, null);
      pathPanel.add(TmpFldLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
               ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 2, 1, 0), 0, 0));
      pathPanel.add(logFldLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
               ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 2, 1, 0), 0, 0));
      pathPanel.add(downFldLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
               ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 2, 1, 0), 0, 0));
      setupPanel.add(buttonsPanel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
               ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
      setupPanel.add(settingsPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
               ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
      setupPanel.add(pathPanel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
               ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
      setupPanel.add(miscPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
               ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
      settingsPanel.add(passLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
               ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 2, 1, 0), 0, 0));
      settingsPanel.add(userLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
               ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 2, 1, 0), 0, 0));
      settingsPanel.add(portLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
               ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 2, 1, 0), 0, 0));
      settingsPanel.add(serverLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
               ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 2, 1, 0), 0, 0));
      miscPanel.add(maxConLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
               ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 2, 1, 0), 0, 0));
      miscPanel.add(maxSpdLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
               ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 2, 1, 0), 0, 0));
      miscPanel.add(nntpMaxSpeed, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
               ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 2, 1, 0), 0, 0));
      pathPanel.add(pathDownload, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
               ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 2, 1, 0), 0, 0));
      pathPanel.add(pathTemp, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
               ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 2, 1, 0), 0, 0));
      pathPanel.add(pathLog, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
               ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 2, 1, 0), 0, 0));
      settingsPanel.add(nntpHost, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
               ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 2, 1, 0), 0, 0));
      settingsPanel.add(nntpPort, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
               ,GridBagConstraints.CENTER, GridBagConstraints.BOTH
               , new Insets(1, 2, 1, 0), 0, 0));
      settingsPanel.add(nntpUser, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
               ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 2, 1, 0), 0, 0));
      settingsPanel.add(nntpPass, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
               ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 2, 1, 0), 0, 0));
      miscPanel.add(nntpMax, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(1, 2, 1, 0), 0, 0));
      downFldLabel.setText("Download Folder");
   }

   /**
    * Applies the edits in a fixed order: confirm a host switch, store the connection details,
    * store the paths, save, unlock, refresh and hide. Each early return leaves the dialog open
    * with the lock still held, so the user can correct the input or cancel.
    */
   public void okButton_actionPerformed(ActionEvent e) {

      // A host switch needs confirming only while downloads run. Example: a dialog opened on index
      // 1 and switched to 2 asks when 3 downloads are active; the same switch with none goes
      // straight on.
      if (nntpHost.getSelectedIndex() != currentHost && AldaTor.activeDownloads() > 0) {
        switch (JOptionPane.showConfirmDialog(this, "Changing the host name will stop all current downloads, are you sure?",
                                              "Stop current downloads?", JOptionPane.YES_NO_OPTION)) {

          case JOptionPane.YES_OPTION :
            AldaTor.changeHost();
            break;

          default:
            // Choosing No, or closing the prompt, returns without saving; the newly picked host
            // stays stored in nntp.host until Cancel reselects the original.
            return;
        }
      }
      // Passes the stored nntp.host rather than the combo's text, because the item listener has
      // already written the selected host there. A false result stops the save and leaves the
      // dialog open.
      if (!AldaTor.setNntpDetails(this,
                                      AldaTor.getSetting("nntp.host"),
                                      nntpPort.getText(),
                                      nntpUser.getText(),
                                      nntpPass.getText(),
                                      (String)nntpMax.getSelectedItem(),
                                      (String)nntpMaxSpeed.getSelectedItem())) {
        return;
      }
      AldaTor.updatePaths(pathDownload.getText(),
                             pathTemp.getText(),
                             pathLog.getText());
      AldaTor.saveSettings(true,null);
      // Releases the lock taken in the constructor, so the refresh can connect with the new details.
      AldaTor.doUnlock();
      AldaTor.refreshQueue();
      this.hide();
   }

   /**
    * Hides the dialog first, then reselects the original host; that selection fires the item
    * listener, which reloads the original host's settings. Then releases the lock taken in the
    * constructor.
    */
   public void cancelButton_actionPerformed(ActionEvent e) {
      this.hide();
      // The item-count check avoids selecting index 0 in an empty list, which JComboBox rejects
      // with an exception. A typed host at index -1 is also replaced by the original here.
      if (nntpHost.getSelectedIndex() != currentHost && nntpHost.getItemCount() > 0) nntpHost.setSelectedIndex(currentHost);
      AldaTor.doUnlock();
   }
   /**
    * Acts only on SELECTED events, so a host switch, which also fires DESELECTED for the old
    * entry, is handled once: the new name is stored, that host's settings are loaded and the
    * fields are refreshed.
    */
   public void nntpHost_itemStateChanged(ItemEvent e) {
      if (e.getStateChange() == ItemEvent.SELECTED) {
        AldaTor.setSetting("nntp.host",(String)nntpHost.getSelectedItem());
        AldaTor.loadSettings(false);
        this.init();
      }
   }

   public void pathDownload_actionPerformed(ActionEvent e) {

   }
   public void nntpMax_actionPerformed(ActionEvent e) {

   }
}
