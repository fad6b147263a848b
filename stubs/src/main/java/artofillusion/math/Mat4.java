/* Stand-in for the host's class (Art of Illusion): an affine transform, rows of a 3x4 matrix. */
package artofillusion.math;

public class Mat4 {
  private final double[] m;

  /** The twelve entries row by row: three columns of the linear part, then the translation. */
  public Mat4(double... m) {
    this.m = m;
  }

  public void transform(Vec3 v) {
    transformDirection(v);
    v.set(v.x + m[3], v.y + m[7], v.z + m[11]);
  }

  public void transformDirection(Vec3 v) {
    v.set(m[0] * v.x + m[1] * v.y + m[2] * v.z, m[4] * v.x + m[5] * v.y + m[6] * v.z,
        m[8] * v.x + m[9] * v.y + m[10] * v.z);
  }
}
