package aldator;

public class NNTPGroup {

  public String name = null;
  public int firstItem = 0;
  public int lastItem = 0;
  public boolean canPost = false;

  public NNTPGroup() {
  }

  /**
   * Parses one LIST reply line, "group last first posting"; when the token count is not four, the
   * fields keep their defaults.
   */
  public NNTPGroup(String response) {
    String[] toks = response.split(" ");
    if (toks.length != 4) {
      return;
    }
    name = toks[0];
    try {
      firstItem = Integer.parseInt(toks[2]);
    }
    catch (NumberFormatException e) {
    }
    try {
      lastItem = Integer.parseInt(toks[1]);
    }
    catch (NumberFormatException e) {
    }
    if (toks[3].equals("y")) {
      canPost = true;
    }
  }
}
