/* Replacement for Buoy's RowContainer on Swing: children side by side. */
package buoy.widget;

import javax.swing.BoxLayout;

public class RowContainer extends WidgetContainer {
  public RowContainer() {
    super(BoxLayout.X_AXIS);
  }
}
