/*
 * Builds a small dialog over a parent frame that shows the application name and version, both
 * taken from AldaTor's constants, above an OK button. The constructor sets dispose-on-close and
 * then lays out the panels in jbInit. The dialog is the listener of its own button, and that
 * button disposes it.
 */
package aldator;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Help > About: the program's name and version, and an OK button that closes the box.
 */
public class mainFrame_AboutBox extends JDialog implements ActionListener {
  JPanel panel1 = new JPanel();
  JPanel insetsPanel1 = new JPanel();
  JPanel insetsPanel2 = new JPanel();
  JButton button1 = new JButton();
  JLabel label1 = new JLabel();
  JLabel label2 = new JLabel();
  BorderLayout borderLayout1 = new BorderLayout();
  FlowLayout flowLayout1 = new FlowLayout();
  GridLayout gridLayout1 = new GridLayout();

  public mainFrame_AboutBox(Frame parent) {
    super(parent);
    try {
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      // A failure while the layout is built is printed rather than thrown, so the constructor
      // still returns a dialog, possibly only partly laid out.
      jbInit();
    }
    catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    this.setTitle("About");
    panel1.setLayout(borderLayout1);
    insetsPanel1.setLayout(flowLayout1);
    insetsPanel2.setLayout(gridLayout1);
    insetsPanel2.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    // Two rows and one column put the name label above the version label.
    gridLayout1.setRows(2);
    gridLayout1.setColumns(1);
    label1.setText(AldaTor.APPLICATION);
    label2.setText("Version " + AldaTor.VERSION);
    button1.setText("OK");
    button1.addActionListener(this);
    insetsPanel2.add(label1, null);
    insetsPanel2.add(label2, null);
    insetsPanel1.add(button1, null);
    // The labels fill the centre and the button row sits along the bottom.
    panel1.add(insetsPanel2, BorderLayout.CENTER);
    panel1.add(insetsPanel1, BorderLayout.SOUTH);
    this.getContentPane().add(panel1, null);
  }

  /** OK closes the box. */
  public void actionPerformed(ActionEvent actionEvent) {
    // Only OK is registered with this listener, and the source check ignores any other sender.
    if (actionEvent.getSource() == button1) {
      dispose();
    }
  }
}
