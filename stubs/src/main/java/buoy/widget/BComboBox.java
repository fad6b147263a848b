/* Replacement for Buoy's BComboBox on Swing: a choice by the user sends a ValueChangedEvent. */
package buoy.widget;

import buoy.event.ValueChangedEvent;

import javax.swing.JComboBox;

public class BComboBox extends Widget {
  public BComboBox(Object[] items) {
    super(new JComboBox<Object>(items));
    combo().addActionListener(e -> dispatch(new ValueChangedEvent(this)));
  }

  private JComboBox<Object> combo() {
    return (JComboBox<Object>) getComponent();
  }

  public void add(Object o) {
    quietly(() -> combo().addItem(o));
  }

  public void removeAll() {
    quietly(() -> combo().removeAllItems());
  }

  public void setSelectedValue(Object o) {
    quietly(() -> combo().setSelectedItem(o));
  }

  public Object getSelectedValue() {
    return combo().getSelectedItem();
  }
}
