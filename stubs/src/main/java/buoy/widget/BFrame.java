/* Replacement for Buoy's BFrame on Swing: a top-level window. */
package buoy.widget;

import javax.swing.JFrame;

public class BFrame {
  private final JFrame frame;

  public BFrame(String title) {
    frame = new JFrame(title);
  }

  public JFrame getComponent() {
    return frame;
  }
}
