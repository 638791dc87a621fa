package aldator;

import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.JLabel;

/**
* <code>DownloadObserver</code> aggregates the speed of the current downloads.
*/
public class DownloadObserver extends JLabel implements Observer {
  
  /**
   * Holds every download that has ever notified this label; none are removed.
   */
  Vector downloads = new Vector();
  
  /** Sum all the average download speeds. */
  public synchronized void update(Observable o, Object arg) {
    Download d;
    DecimalFormat fmt = new DecimalFormat("0.00");
    double speed = 0.0;
    // First-time addition.
    d = (Download)o;
    // Downloads are added the first time they notify, so no separate registration is needed.
    if (!downloads.contains(d)) downloads.add(d);
    Enumeration e = downloads.elements();
    while (e.hasMoreElements()) {
      d = (Download)e.nextElement();
      speed += d.getSpeed();
    }
    setText(fmt.format(speed) + " kb/s");
  }
}
