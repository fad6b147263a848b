/* Replacement for Buoy's BOutline on Swing: a border around one widget. */
package buoy.widget;

import javax.swing.BorderFactory;

public class BOutline extends ColumnContainer {
  public static BOutline createEtchedBorder(Widget content, boolean raised) {
    BOutline o = new BOutline();
    o.getComponent().setBorder(BorderFactory.createEtchedBorder());
    o.add(content);
    return o;
  }
}
