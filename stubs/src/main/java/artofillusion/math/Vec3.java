/* Stand-in for the host's class (Art of Illusion), only the members the plug-in calls. */
package artofillusion.math;

public class Vec3 {
  public double x, y, z;

  public Vec3() {
  }

  public Vec3(double x, double y, double z) {
    set(x, y, z);
  }

  public Vec3(Vec3 v) {
    set(v.x, v.y, v.z);
  }

  public void set(double x, double y, double z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public double length2() {
    return x * x + y * y + z * z;
  }

  public double length() {
    return Math.sqrt(length2());
  }

  public void normalize() {
    double l = length();
    if (l > 0)
      set(x / l, y / l, z / l);
  }

  public Vec3 plus(Vec3 v) {
    return new Vec3(x + v.x, y + v.y, z + v.z);
  }

  public Vec3 minus(Vec3 v) {
    return new Vec3(x - v.x, y - v.y, z - v.z);
  }

  public Vec3 times(double d) {
    return new Vec3(x * d, y * d, z * d);
  }

  public Vec3 cross(Vec3 v) {
    return new Vec3(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
  }

  public static Vec3 vx() {
    return new Vec3(1, 0, 0);
  }

  public static Vec3 vy() {
    return new Vec3(0, 1, 0);
  }

  public static Vec3 vz() {
    return new Vec3(0, 0, 1);
  }
}
