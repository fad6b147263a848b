/* Replacement for Buoy's BScrollPane on Swing. */
package buoy.widget;

import javax.swing.JScrollPane;

public class BScrollPane extends Widget {
  public BScrollPane(Widget content) {
    super(new JScrollPane(content.getComponent()));
  }
}
