/* Stand-in for the host's class (Art of Illusion): an origin and the local z and up directions. */
package artofillusion.math;

public class CoordinateSystem {
  private Vec3 orig, x, y, z;

  public CoordinateSystem(Vec3 orig, Vec3 zdir, Vec3 updir) {
    z = new Vec3(zdir);
    z.normalize();
    x = updir.cross(z);
    x.normalize();
    y = z.cross(x);
    setOrigin(orig);
  }

  public void setOrigin(Vec3 orig) {
    this.orig = new Vec3(orig);
  }

  public Mat4 fromLocal() {
    return new Mat4(x.x, y.x, z.x, orig.x, x.y, y.y, z.y, orig.y, x.z, y.z, z.z, orig.z);
  }

  public Mat4 toLocal() {
    return new Mat4(x.x, x.y, x.z, -(x.x * orig.x + x.y * orig.y + x.z * orig.z),
        y.x, y.y, y.z, -(y.x * orig.x + y.y * orig.y + y.z * orig.z),
        z.x, z.y, z.z, -(z.x * orig.x + z.y * orig.y + z.z * orig.z));
  }
}
