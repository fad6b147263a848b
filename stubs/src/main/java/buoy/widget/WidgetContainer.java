/* Replacement for Buoy's container on Swing: a panel laid out along one axis. */
package buoy.widget;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class WidgetContainer extends Widget {
  protected WidgetContainer(int axis) {
    super(new JPanel());
    getComponent().setLayout(new BoxLayout(getComponent(), axis));
  }

  public void add(Widget w) {
    w.getComponent().setAlignmentX(0);
    getComponent().add(w.getComponent());
  }

  public void layoutChildren() {
    getComponent().revalidate();
    getComponent().repaint();
  }
}
