/* Stand-in for the host's class (Art of Illusion): the main window of a scene. */
package artofillusion;

import artofillusion.math.CoordinateSystem;
import artofillusion.object.Object3D;
import artofillusion.object.ObjectInfo;
import artofillusion.ui.EditingWindow;

import buoy.widget.BFrame;

public class LayoutWindow implements EditingWindow {
  private final Scene scene;
  private final BFrame frame = new BFrame("Art of Illusion");

  public LayoutWindow(Scene scene) {
    this.scene = scene;
  }

  public Scene getScene() {
    return scene;
  }

  public BFrame getFrame() {
    return frame;
  }

  public void addObject(Object3D obj, CoordinateSystem coords, String name, UndoRecord undo) {
    scene.addObject(new ObjectInfo(obj, coords, name));
  }

  /** This stand-in draws nothing. */
  public void updateImage() {
  }
}
