/* Replacement for Buoy's event class, on Swing. */
package buoy.event;

import java.util.EventObject;

public class ValueChangedEvent extends EventObject {
  public ValueChangedEvent(Object source) {
    super(source);
  }
}
