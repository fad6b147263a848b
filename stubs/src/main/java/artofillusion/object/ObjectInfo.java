/* Stand-in for the host's class (Art of Illusion): an object placed in the scene. */
package artofillusion.object;

import artofillusion.RenderingMesh;
import artofillusion.animation.Track;
import artofillusion.math.CoordinateSystem;

import java.util.ArrayList;
import java.util.List;

public class ObjectInfo {
  private static int nextId;
  public Object3D object;
  public CoordinateSystem coords;
  public String name;
  private final int id = ++nextId;
  private final List<Track> tracks = new ArrayList<Track>();

  public ObjectInfo(Object3D obj, CoordinateSystem coords, String name) {
    this.object = obj;
    this.coords = coords;
    this.name = name;
  }

  public int getId() {
    return id;
  }

  public void addTrack(Track tr) {
    tracks.add(tr);
  }

  public void applyTracks(double time) {
    for (Track tr : tracks)
      tr.apply(time);
  }

  /** This stand-in caches nothing: each call builds the mesh anew. */
  public RenderingMesh getRenderingMesh(double tol) {
    return object.getRenderingMesh(tol, false, this);
  }

  public void clearCachedMeshes() {
  }
}
