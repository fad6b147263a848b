/* Replacement for Buoy's event class, on Swing. */
package buoy.event;

import java.util.EventObject;

public class CommandEvent extends EventObject {
  public CommandEvent(Object source) {
    super(source);
  }
}
