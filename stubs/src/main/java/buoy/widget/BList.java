/* Replacement for Buoy's BList on Swing: a selection by the user sends a SelectionChangedEvent. */
package buoy.widget;

import buoy.event.SelectionChangedEvent;

import javax.swing.DefaultListModel;
import javax.swing.JList;

public class BList extends Widget {
  private final DefaultListModel<Object> model = new DefaultListModel<Object>();

  public BList() {
    super(new JList<Object>());
    list().setModel(model);
    list().addListSelectionListener(e -> {
      if (!e.getValueIsAdjusting())
        dispatch(new SelectionChangedEvent(this));
    });
  }

  private JList<Object> list() {
    return (JList<Object>) getComponent();
  }

  public void add(Object o) {
    model.addElement(o);
  }

  public Object getSelectedValue() {
    return list().getSelectedValue();
  }
}
