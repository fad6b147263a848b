/* Replacement for Buoy's BSeparator on Swing. */
package buoy.widget;

import javax.swing.JSeparator;

public class BSeparator extends Widget {
  public BSeparator() {
    super(new JSeparator());
  }
}
