/* Stand-in for the host's class (Art of Illusion). */
package artofillusion.ui;

import buoy.widget.BList;
import buoy.widget.BScrollPane;
import buoy.widget.Widget;

import java.awt.Component;
import java.awt.Container;

public class UIUtilities {
  public static BScrollPane createScrollingList(BList list) {
    return new BScrollPane(list);
  }

  /** Enables or disables the widget and all that it contains. */
  public static void setEnabled(Widget w, boolean enabled) {
    setEnabled(w.getComponent(), enabled);
  }

  private static void setEnabled(Component c, boolean enabled) {
    c.setEnabled(enabled);
    if (c instanceof Container)
      for (Component child : ((Container) c).getComponents())
        setEnabled(child, enabled);
  }
}
