/* Replacement for Buoy's event class, on Swing. */
package buoy.event;

import java.util.EventObject;

public class SelectionChangedEvent extends EventObject {
  public SelectionChangedEvent(Object source) {
    super(source);
  }
}
