/* Replacement for Buoy's BCheckBox on Swing: a click by the user sends a ValueChangedEvent. */
package buoy.widget;

import buoy.event.ValueChangedEvent;

import javax.swing.JCheckBox;

public class BCheckBox extends Widget {
  public BCheckBox(String text, boolean state) {
    super(new JCheckBox(text, state));
    box().addActionListener(e -> dispatch(new ValueChangedEvent(this)));
  }

  private JCheckBox box() {
    return (JCheckBox) getComponent();
  }

  public boolean getState() {
    return box().isSelected();
  }

  public void setState(boolean state) {
    box().setSelected(state);
  }
}
