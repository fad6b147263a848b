/* Stand-in for the host's class (Art of Illusion): the members the plug-in overrides or calls. */
package artofillusion.object;

import artofillusion.RenderingMesh;
import artofillusion.Scene;
import artofillusion.WireframeMesh;
import artofillusion.animation.Keyframe;
import artofillusion.material.Material;
import artofillusion.material.MaterialMapping;
import artofillusion.math.BoundingBox;
import artofillusion.texture.Texture;
import artofillusion.texture.TextureMapping;
import artofillusion.ui.EditingWindow;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class Object3D {
  protected Texture theTexture;
  protected TextureMapping texMapping;
  protected Material theMaterial;
  protected MaterialMapping matMapping;

  public Object3D() {
  }

  /** Reads what writeToFile writes. */
  public Object3D(DataInputStream in, Scene theScene) throws IOException {
    in.readShort();
  }

  /**
   * This stub writes only a zero short, and its reading constructor reads that short back and
   * ignores it, whereas the host's Object3D also writes and reads the object's texture and
   * material.
   */
  public void writeToFile(DataOutputStream out, Scene theScene) throws IOException {
    out.writeShort(0);
  }

  public abstract Object3D duplicate();

  public abstract void copyObject(Object3D obj);

  public abstract BoundingBox getBounds();

  public abstract void setSize(double xsize, double ysize, double zsize);

  public abstract WireframeMesh getWireframeMesh();

  public abstract RenderingMesh getRenderingMesh(double tol, boolean interactive, ObjectInfo info);

  public abstract Keyframe getPoseKeyframe();

  public abstract void applyPoseKeyframe(Keyframe k);

  /** 0 means that the object cannot be converted. */
  public int canConvertToTriangleMesh() {
    return 0;
  }

  public boolean isClosed() {
    return false;
  }

  public boolean isEditable() {
    return false;
  }

  public void edit(EditingWindow parent, ObjectInfo info, Runnable cb) {
  }

  public void sceneChanged(ObjectInfo info, Scene scene) {
  }

  public void setTexture(Texture tex, TextureMapping map) {
    theTexture = tex;
    texMapping = map;
  }

  public void setMaterial(Material mat, MaterialMapping map) {
    theMaterial = mat;
    matMapping = map;
  }

  public Texture getTexture() {
    return theTexture;
  }

  public TextureMapping getTextureMapping() {
    return texMapping;
  }

  public Material getMaterial() {
    return theMaterial;
  }

  public MaterialMapping getMaterialMapping() {
    return matMapping;
  }
}
