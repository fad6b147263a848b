/* Replacement for Buoy's BLabel on Swing. */
package buoy.widget;

import javax.swing.JLabel;

public class BLabel extends Widget {
  public BLabel(String text) {
    super(new JLabel(text));
  }

  public void setText(String text) {
    ((JLabel) getComponent()).setText(text);
  }
}
