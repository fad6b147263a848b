/* Stand-in for the host's class (Art of Illusion). */
package artofillusion.texture;

import artofillusion.RenderingTriangle;

public class UniformTriangle extends RenderingTriangle {
  public UniformTriangle(int v1, int v2, int v3, int n1, int n2, int n3) {
    super(v1, v2, v3, n1, n2, n3);
  }
}
