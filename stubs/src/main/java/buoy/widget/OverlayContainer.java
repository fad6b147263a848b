/* Replacement for Buoy's OverlayContainer on Swing: children in one place, one shown at a time. */
package buoy.widget;

import java.awt.Component;

import javax.swing.OverlayLayout;

public class OverlayContainer extends WidgetContainer {
  public OverlayContainer() {
    super(0);
    getComponent().setLayout(new OverlayLayout(getComponent()));
  }

  public void setVisibleChild(int index) {
    show(getComponent().getComponent(index));
  }

  public void setVisibleChild(Widget w) {
    show(w.getComponent());
  }

  private void show(Component shown) {
    for (Component c : getComponent().getComponents())
      c.setVisible(c == shown);
    layoutChildren();
  }
}
