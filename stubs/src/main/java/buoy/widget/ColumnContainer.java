/* Replacement for Buoy's ColumnContainer on Swing: children one above the other. */
package buoy.widget;

import javax.swing.BoxLayout;

public class ColumnContainer extends WidgetContainer {
  public ColumnContainer() {
    super(BoxLayout.Y_AXIS);
  }
}
