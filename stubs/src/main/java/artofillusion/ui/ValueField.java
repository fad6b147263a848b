/* Stand-in for the host's class (Art of Illusion): a text field holding a number. */
package artofillusion.ui;

import buoy.event.ValueChangedEvent;
import buoy.widget.Widget;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ValueField extends Widget {
  private double value;

  /** The constraints are not checked by this stand-in. */
  public ValueField(double value, int constraints) {
    super(new JTextField(8));
    setValue(value);
    field().getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        edited();
      }

      public void removeUpdate(DocumentEvent e) {
        edited();
      }

      public void changedUpdate(DocumentEvent e) {
      }
    });
  }

  private JTextField field() {
    return (JTextField) getComponent();
  }

  private void edited() {
    try {
      value = Double.parseDouble(field().getText());
      dispatch(new ValueChangedEvent(this));
    } catch (NumberFormatException e) {
      // not a number yet: the value stays
    }
  }

  public double getValue() {
    return value;
  }

  public void setValue(double v) {
    value = v;
    quietly(() -> field().setText(Double.toString(v)));
  }
}
