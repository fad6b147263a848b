/* Stand-in for the host's class (Art of Illusion): a mesh of triangles. */
package artofillusion.object;

import artofillusion.RenderingMesh;
import artofillusion.RenderingTriangle;
import artofillusion.WireframeMesh;
import artofillusion.animation.Keyframe;
import artofillusion.math.BoundingBox;
import artofillusion.math.Vec3;
import artofillusion.texture.UniformTriangle;

import java.util.LinkedHashMap;
import java.util.Map;

public class TriangleMesh extends Object3D {
  public static class Edge {
    public int v1, v2;
  }

  private Vec3[] vertices;
  private int[][] faces;

  public TriangleMesh(Vec3[] vertices, int[][] faces) {
    this.vertices = vertices;
    this.faces = faces;
  }

  public Vec3[] getVertexPositions() {
    Vec3[] v = new Vec3[vertices.length];
    for (int i = 0; i < v.length; i++)
      v[i] = new Vec3(vertices[i]);
    return v;
  }

  /** Each edge once. */
  public Edge[] getEdges() {
    Map<Long, Edge> edges = new LinkedHashMap<Long, Edge>();
    for (int[] f : faces)
      for (int i = 0; i < 3; i++) {
        Edge e = new Edge();
        e.v1 = Math.min(f[i], f[(i + 1) % 3]);
        e.v2 = Math.max(f[i], f[(i + 1) % 3]);
        edges.put(e.v1 * (long) vertices.length + e.v2, e);
      }
    return edges.values().toArray(new Edge[0]);
  }

  /**
   * This stub ignores the method; Art of Illusion's TriangleMesh stores it and smooths its
   * rendering by it.
   */
  public void setSmoothingMethod(int method) {
  }

  public int canConvertToTriangleMesh() {
    return 1;
  }

  /** One normal per vertex: the average of its faces' normals. */
  public RenderingMesh getRenderingMesh(double tol, boolean interactive, ObjectInfo info) {
    // This stub ignores tol and interactive, unlike Art of Illusion, which subdivides a smoothed
    // mesh to the tolerance.
    Vec3[] norm = new Vec3[vertices.length];
    for (int i = 0; i < norm.length; i++)
      norm[i] = new Vec3();
    RenderingTriangle[] tri = new RenderingTriangle[faces.length];
    for (int i = 0; i < faces.length; i++) {
      int[] f = faces[i];
      Vec3 n = vertices[f[1]].minus(vertices[f[0]]).cross(vertices[f[2]].minus(vertices[f[0]]));
      n.normalize();
      for (int v : f)
        norm[v] = norm[v].plus(n);
      tri[i] = new UniformTriangle(f[0], f[1], f[2], f[0], f[1], f[2]);
    }
    for (Vec3 n : norm)
      n.normalize();
    return new RenderingMesh(getVertexPositions(), norm, tri, texMapping, matMapping);
  }

  public WireframeMesh getWireframeMesh() {
    Edge[] e = getEdges();
    int[] from = new int[e.length], to = new int[e.length];
    for (int i = 0; i < e.length; i++) {
      from[i] = e[i].v1;
      to[i] = e[i].v2;
    }
    return new WireframeMesh(getVertexPositions(), from, to);
  }

  public BoundingBox getBounds() {
    return BoundingBox.around(vertices);
  }

  public Object3D duplicate() {
    return new TriangleMesh(getVertexPositions(), faces.clone());
  }

  public void copyObject(Object3D obj) {
    vertices = ((TriangleMesh) obj).getVertexPositions();
    faces = ((TriangleMesh) obj).faces.clone();
  }

  /** The plug-in never resizes a mesh: this stand-in leaves it as it is. */
  public void setSize(double xsize, double ysize, double zsize) {
  }

  /**
   * This stub returns null; Art of Illusion returns a keyframe holding the mesh's shape.
   */
  public Keyframe getPoseKeyframe() {
    return null;
  }

  public void applyPoseKeyframe(Keyframe k) {
  }
}
