/* Stand-in for the host's class (Art of Illusion): an object defined by a scalar field. */
package artofillusion.object;

import artofillusion.Scene;
import artofillusion.math.Vec3;

import java.io.DataInputStream;
import java.io.IOException;

public abstract class ImplicitObject extends Object3D {
  public ImplicitObject() {
  }

  public ImplicitObject(DataInputStream in, Scene theScene) throws IOException {
    super(in, theScene);
  }

  public abstract double getFieldValue(double x, double y, double z, double size, double time);

  public abstract void getFieldGradient(double x, double y, double z, double size, double time, Vec3 grad);

  public abstract double getMaxGradient();

  public abstract boolean getPreferDirectRendering();
}
