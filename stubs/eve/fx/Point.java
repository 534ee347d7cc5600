// Stand-in for the Eve framework's Point: a java.awt.Point.
package eve.fx;

public class Point extends java.awt.Point {
  public Point(int x, int y) { super(x, y); }
}
