/* Stand-in for the host's class (Art of Illusion): a deterministic pseudo-random value. */
package artofillusion.math;

public class Noise {
  /** A value in [-1, 1] that depends only on the point. */
  public static double value(double x, double y, double z) {
    double s = Math.sin(x * 12.9898 + y * 78.233 + z * 37.719) * 43758.5453;
    return 2 * (s - Math.floor(s)) - 1;
  }
}
