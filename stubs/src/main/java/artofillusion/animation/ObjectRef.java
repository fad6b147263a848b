/* Stand-in for the host's class (Art of Illusion): a reference to an object of the scene. */
package artofillusion.animation;

import artofillusion.Scene;
import artofillusion.object.ObjectInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ObjectRef {
  private ObjectInfo info;

  public ObjectRef(ObjectInfo info) {
    this.info = info;
  }

  /** Finds the object that writeToStream named in the given scene. */
  public ObjectRef(DataInputStream in, Scene scene) throws IOException {
    int id = in.readInt();
    for (int i = 0; i < scene.getNumObjects(); i++)
      if (scene.getObject(i).getId() == id)
        info = scene.getObject(i);
  }

  public ObjectInfo getObject() {
    return info;
  }

  public void writeToStream(DataOutputStream out) throws IOException {
    out.writeInt(info.getId());
  }
}
