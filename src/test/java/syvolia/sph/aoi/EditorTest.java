/*
 * Exercises the plug-in through its Swing widgets. find walks a component tree to reach the
 * controls that the buoy widgets wrap, and addFluid adds a fluid the way the host's Tools command
 * does. The tests then check that the role list, the type box and the fluid editor's fields write
 * through to the fluid. JUnit makes a new instance for each test, so each test starts with its own
 * empty scene and window.
 */
package syvolia.sph.aoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import artofillusion.LayoutWindow;
import artofillusion.ModellingTool;
import artofillusion.Scene;
import artofillusion.math.Vec3;
import artofillusion.object.ObjectInfo;
import example.ExampleHost;
import org.junit.Test;
import syvolia.sph.SPHSolver;
import syvolia.sph.SoftbodySurface;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public class EditorTest {
  private final Scene scene = new Scene();
  private final LayoutWindow window = new LayoutWindow(scene);

  /**
   * Depth first: the component itself, then the matches of each child in child order, so get(0) is
   * the first match in layout order.
   */
  public static <T extends Component> List<T> find(Component c, Class<T> type) {
    List<T> found = new ArrayList<>();
    if (type.isInstance(c))
      found.add(type.cast(c));
    if (c instanceof Container)
      for (Component child : ((Container) c).getComponents())
        found.addAll(find(child, type));
    return found;
  }

  /** Adds a fluid through the plug-in class that extensions.xml names, as the host does. */
  private ObjectInfo addFluid() throws Exception {
    // Reads the first plugin element of extensions.xml from the class path and instantiates its
    // class reflectively. The new fluid is taken as the scene's last object.
    Element plugin = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(getClass().getResourceAsStream("/extensions.xml")).getElementsByTagName("plugin").item(0);
    ((ModellingTool) Class.forName(plugin.getAttribute("class")).newInstance()).commandSelected(window);
    return scene.getObject(scene.getNumObjects() - 1);
  }

  @Test
  public void toolsCommandAddsAFluid() throws Exception {
    int before = scene.getNumObjects();
    assertTrue(addFluid().object instanceof ImplicitFluid);
    assertEquals(before + 1, scene.getNumObjects());
  }

  @Test
  public void choosingATypeGivesTheObjectThatRoleAndNoneTakesItAway() throws Exception {
    // The cube is added before the fluid, and selecting index 0 below expects the cube as the
    // list's first entry.
    ObjectInfo cube = new ObjectInfo(ExampleHost.cube(new Vec3(), 0.3), ExampleHost.at(0, 0, 0), "Cube");
    scene.addObject(cube);
    ImplicitFluid fluid = (ImplicitFluid) addFluid().object;
    ObjectManagerUI ui = new ObjectManagerUI(scene, window, fluid);
    find(ui.getComponent(), JList.class).get(0).setSelectedIndex(0);
    JComboBox<?> types = find(ui.getComponent(), JComboBox.class).get(0);
    // getIndexOf gives -1 for an item the model lacks, so PARTICLE must not be offered as a role.
    assertEquals(-1, ((javax.swing.DefaultComboBoxModel<?>) types.getModel()).getIndexOf(SurfaceType.PARTICLE));
    types.setSelectedItem(SurfaceType.SOFT);
    assertTrue(fluid.getObjectPropertieGUI().get(cube) instanceof SoftbodySurface);
    types.setSelectedItem(SurfaceType.NONE);
    assertFalse(fluid.getObjectPropertieGUI().containsKey(cube));
    // a type without an editor of its own leaves no entry behind that changes the boundaries later
    types.setSelectedItem(SurfaceType.EFFECTOR);
    // Clearing the flag first means only the change of selection below could set it again.
    fluid.setBoundrysChanged(false);
    find(ui.getComponent(), JList.class).get(0).setSelectedIndex(1);
    assertFalse(fluid.isBoundrysChanged());
  }

  @Test
  public void editorFieldsReachTheFluid() throws Exception {
    ObjectInfo info = addFluid();
    ImplicitFluid fluid = (ImplicitFluid) info.object;
    FluidEditor editor = new FluidEditor(window, info, null, new SPHSolver());
    // field puts each label and its ValueField in one row, so the field is found through its
    // label's parent.
    for (JLabel label : find(editor.getComponent(), JLabel.class))
      if (label.getText().equals("Cutoff Density:"))
        find(label.getParent(), JTextField.class).get(0).setText("250");
    // The value reaches the fluid at once, without closing the dialog.
    assertEquals(250, fluid.getCutoff(), 0);
    for (JCheckBox box : find(editor.getComponent(), JCheckBox.class))
      if (box.getText().equals("Mesh Preview"))
        box.doClick();
    assertTrue(fluid.isMeshPreview());
    // The click ran updateFluid, which rewrites every value from its control. The cutoff still
    // being 250 shows it was read back from the field.
    assertEquals(250, fluid.getCutoff(), 0);
  }
}
