/* Replacement for Buoy's BDialog on Swing: a dialog over a frame, modal or not. */
package buoy.widget;

import javax.swing.JDialog;

public class BDialog {
  private final JDialog dialog;

  public BDialog(BFrame parent, String title, boolean modal) {
    dialog = new JDialog(parent.getComponent(), title, modal);
  }

  public JDialog getComponent() {
    return dialog;
  }

  public void setContent(Widget content) {
    dialog.setContentPane(content.getComponent());
  }

  public void pack() {
    dialog.pack();
  }

  /** For a modal dialog, showing it waits until it is hidden or disposed. */
  public void setVisible(boolean visible) {
    dialog.setVisible(visible);
  }

  public void dispose() {
    dialog.dispose();
  }
}
