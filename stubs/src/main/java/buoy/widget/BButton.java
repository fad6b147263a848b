/* Replacement for Buoy's BButton on Swing: a press sends a CommandEvent. */
package buoy.widget;

import buoy.event.CommandEvent;

import javax.swing.JButton;

public class BButton extends Widget {
  public BButton(String text) {
    super(new JButton(text));
    ((JButton) getComponent()).addActionListener(e -> dispatch(new CommandEvent(this)));
  }
}
