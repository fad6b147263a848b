/* Replacement for Buoy's Widget on Swing: a Swing component and the event links to it. */
package buoy.widget;

import java.awt.Color;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class Widget {
  private final JComponent component;
  private final List<Object[]> links = new ArrayList<Object[]>();
  private boolean quiet;

  protected Widget(JComponent component) {
    this.component = component;
  }

  public JComponent getComponent() {
    return component;
  }

  public void setEnabled(boolean enabled) {
    component.setEnabled(enabled);
  }

  public void setBackground(Color c) {
    component.setBackground(c);
  }

  /**
   * The target's method of that name, private ones too, is called with the event, or with no
   * argument, whenever an event of that class goes out.
   */
  public void addEventLink(Class eventClass, Object target, String method) {
    for (Class c = target.getClass(); c != null; c = c.getSuperclass())
      for (Method m : c.getDeclaredMethods())
        if (m.getName().equals(method) && (m.getParameterTypes().length == 0
            || m.getParameterTypes().length == 1 && m.getParameterTypes()[0].isAssignableFrom(eventClass))) {
          m.setAccessible(true);
          links.add(new Object[] {eventClass, target, m});
          return;
        }
    throw new IllegalArgumentException("No method " + method + " in " + target.getClass());
  }

  /** Sends the event to its links, unless it comes from the program's own calls. */
  protected void dispatch(Object event) {
    if (quiet)
      return;
    for (Object[] l : links)
      if (((Class) l[0]).isInstance(event))
        try {
          Method m = (Method) l[2];
          if (m.getParameterTypes().length == 0)
            m.invoke(l[1]);
          else
            m.invoke(l[1], event);
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
  }

  /** Runs the program's own change without sending events, as Buoy does. */
  protected void quietly(Runnable r) {
    quiet = true;
    try {
      r.run();
    } finally {
      quiet = false;
    }
  }
}
