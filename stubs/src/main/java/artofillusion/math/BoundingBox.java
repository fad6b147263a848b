/* Stand-in for the host's class (Art of Illusion): an axis-aligned box. */
package artofillusion.math;

public class BoundingBox {
  public double minx, maxx, miny, maxy, minz, maxz;

  /** Each pair may come in either order. */
  public BoundingBox(double x1, double x2, double y1, double y2, double z1, double z2) {
    minx = Math.min(x1, x2);
    maxx = Math.max(x1, x2);
    miny = Math.min(y1, y2);
    maxy = Math.max(y1, y2);
    minz = Math.min(z1, z2);
    maxz = Math.max(z1, z2);
  }

  /** Corner i takes max y for bit 0, max x for bit 1 and max z for bit 2. */
  public Vec3[] getCorners() {
    Vec3[] c = new Vec3[8];
    for (int i = 0; i < 8; i++)
      c[i] = new Vec3((i & 2) == 0 ? minx : maxx, (i & 1) == 0 ? miny : maxy, (i & 4) == 0 ? minz : maxz);
    return c;
  }

  public BoundingBox transformAndOutset(Mat4 m) {
    Vec3[] c = getCorners();
    for (Vec3 v : c)
      m.transform(v);
    return around(c);
  }

  /** The smallest box that holds all the points. */
  public static BoundingBox around(Vec3[] points) {
    BoundingBox b = new BoundingBox(points[0].x, points[0].x, points[0].y, points[0].y, points[0].z, points[0].z);
    for (Vec3 v : points) {
      b.minx = Math.min(b.minx, v.x);
      b.maxx = Math.max(b.maxx, v.x);
      b.miny = Math.min(b.miny, v.y);
      b.maxy = Math.max(b.maxy, v.y);
      b.minz = Math.min(b.minz, v.z);
      b.maxz = Math.max(b.maxz, v.z);
    }
    return b;
  }
}
