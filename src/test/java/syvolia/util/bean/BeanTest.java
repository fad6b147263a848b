/*
 * Checks the property editor dialog against a solver: edits reach the solver only through Ok, a
 * cell still being edited is committed by Ok, and selecting a row shows the property's
 * description. Also checks that solver settings round-trip through both the plain text and the XML
 * bean formats.
 */
package syvolia.util.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import syvolia.sph.SPHSolver;
import syvolia.util.bean.gui.PropertyEditor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import static syvolia.sph.aoi.EditorTest.find;

public class BeanTest {
  /**
   * Clicks every button in the editor whose label equals text; a missing label clicks nothing, and
   * the asserts that follow catch it.
   */
  private static void press(PropertyEditor editor, String text) {
    for (JButton b : find(editor.getContentPane(), JButton.class))
      if (b.getText().equals(text))
        b.doClick();
  }

  /**
   * Returns the row whose first column holds the property name; an unknown name fails the test at
   * once.
   */
  private static int row(JTable table, String property) {
    for (int i = 0; i < table.getRowCount(); i++)
      if (table.getValueAt(i, 0).equals(property))
        return i;
    throw new AssertionError(property);
  }

  @Test
  public void propertyEditorWritesOnOkOnlyAndShowsTheDescription() {
    SPHSolver solver = new SPHSolver();
    PropertyEditor editor = new PropertyEditor(solver);
    JTable table = find(editor.getContentPane(), JTable.class).get(0);
    // The table lists seven rows for the solver.
    assertEquals(7, table.getRowCount());
    table.setValueAt("0.3", row(table, "viscosity"), 1);
    // Cancel must discard the edit, so viscosity keeps its default of 0.01.
    press(editor, "Cancel");
    assertEquals(0.01, solver.getViscosity(), 0);
    table.setValueAt("0.3", row(table, "viscosity"), 1);
    press(editor, "Ok");
    assertEquals(0.3, solver.getViscosity(), 0);
    // typed into the cell, and Ok clicked without Enter
    table.editCellAt(row(table, "gravity"), 1);
    ((JTextField) table.getEditorComponent()).setText("1.5");
    // Ok must commit the value still in the cell editor; otherwise gravity would keep its old
    // value.
    press(editor, "Ok");
    assertEquals(1.5, solver.getGravity(), 0);

    // Selecting the gravity row must put its description into the dialog's first text area.
    table.setRowSelectionInterval(row(table, "gravity"), row(table, "gravity"));
    List<JTextArea> text = find(editor.getContentPane(), JTextArea.class);
    assertTrue(text.get(0).getText().contains(solver.getGravityDesc()));
  }

  @Test
  public void settingsSavedAsTextAndAsXmlLoadBack() throws Exception {
    SPHSolver solver = new SPHSolver();
    solver.setSmoothingLength(0.05);
    solver.setFrameRate(30);
    // A file name with a space and a comma checks that both formats keep such a path unchanged.
    solver.setFilePath(new File(solver.getFilePath()).getParent() + "/my fluid, 1.sph");
    ByteArrayOutputStream text = new ByteArrayOutputStream();
    BeanEditorFactory.saveBeanSimple(solver, new PrintStream(text));
    SPHSolver fromText = (SPHSolver) BeanEditorFactory.loadBeanSimple(new LineNumberReader(new StringReader(text.toString())));
    File xml = File.createTempFile("solver", ".xml");
    BeanEditorFactory.saveBean(xml, solver);
    SPHSolver fromXml = (SPHSolver) BeanEditorFactory.loadBean(xml);
    for (SPHSolver s : new SPHSolver[] {fromText, fromXml}) {
      assertEquals(0.05, s.getSmoothingLength(), 0);
      assertEquals(30, s.getFrameRate(), 0);
      assertEquals(solver.getFilePath(), s.getFilePath());
    }
  }
}
