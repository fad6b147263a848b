/* Stand-in for the host's class (Art of Illusion): indices of a triangle's vertices and normals. */
package artofillusion;

public abstract class RenderingTriangle {
  public int v1, v2, v3, n1, n2, n3;

  protected RenderingTriangle(int v1, int v2, int v3, int n1, int n2, int n3) {
    this.v1 = v1;
    this.v2 = v2;
    this.v3 = v3;
    this.n1 = n1;
    this.n2 = n2;
    this.n3 = n3;
  }
}
