// Stand-in for the Eve framework's Insets: a java.awt.Insets.
package eve.fx;

public class Insets extends java.awt.Insets {
  public Insets(int top, int left, int bottom, int right) { super(top, left, bottom, right); }
}
