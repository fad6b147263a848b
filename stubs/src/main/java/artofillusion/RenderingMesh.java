/* Stand-in for the host's class (Art of Illusion): triangles with a normal per corner. */
package artofillusion;

import artofillusion.material.MaterialMapping;
import artofillusion.math.Mat4;
import artofillusion.math.Vec3;
import artofillusion.texture.TextureMapping;

public class RenderingMesh {
  public Vec3[] vert, norm;
  public RenderingTriangle[] triangle;

  public RenderingMesh(Vec3[] vert, Vec3[] norm, RenderingTriangle[] tri, TextureMapping tex, MaterialMapping mat) {
    this.vert = vert;
    this.norm = norm;
    this.triangle = tri;
  }

  public void transformMesh(Mat4 m) {
    for (Vec3 v : vert)
      m.transform(v);
    for (Vec3 n : norm)
      if (n != null)
        m.transformDirection(n);
  }
}
