/* Stand-in for the host's class (Art of Illusion): the objects and the current time. */
package artofillusion;

import artofillusion.object.ObjectInfo;

import java.util.ArrayList;
import java.util.List;

public class Scene {
  private final List<ObjectInfo> objects = new ArrayList<ObjectInfo>();
  private double time;

  public void addObject(ObjectInfo info) {
    objects.add(info);
  }

  public int getNumObjects() {
    return objects.size();
  }

  public ObjectInfo getObject(int i) {
    return objects.get(i);
  }

  public ObjectInfo getObject(String name) {
    for (ObjectInfo oi : objects)
      if (oi.name.equals(name))
        return oi;
    return null;
  }

  public double getTime() {
    return time;
  }

  /** As the host does: applies every object's tracks, then tells every object of the change. */
  public void setTime(double t) {
    time = t;
    for (ObjectInfo oi : objects)
      oi.applyTracks(t);
    for (ObjectInfo oi : new ArrayList<ObjectInfo>(objects))
      oi.object.sceneChanged(oi, this);
  }
}
