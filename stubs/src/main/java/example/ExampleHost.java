/*
 * The README's example: plays the host's part (Art of Illusion) for one session and no more. It
 * builds a small scene, loads the plug-ins named in extensions.xml, runs their Tools command, opens
 * the new object's editor as a double-click does, moves the time frame by frame, then saves the
 * object and opens it again.
 */
package example;

import artofillusion.LayoutWindow;
import artofillusion.ModellingTool;
import artofillusion.RenderingMesh;
import artofillusion.Scene;
import artofillusion.animation.Track;
import artofillusion.math.CoordinateSystem;
import artofillusion.math.Vec3;
import artofillusion.object.Object3D;
import artofillusion.object.ObjectInfo;
import artofillusion.object.TriangleMesh;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ExampleHost {
  static final double FPS = 24;

  /** A flat grid of n by n squares in the plane of the unit vectors u and v, each cut into two triangles. */
  public static TriangleMesh grid(Vec3 corner, Vec3 u, Vec3 v, int n) {
    Vec3[] vert = new Vec3[(n + 1) * (n + 1)];
    List<int[]> faces = new ArrayList<int[]>();
    for (int i = 0; i <= n; i++)
      for (int j = 0; j <= n; j++) {
        vert[i * (n + 1) + j] = corner.plus(u.times(i)).plus(v.times(j));
        if (i < n && j < n) {
          int a = i * (n + 1) + j;
          faces.add(new int[] {a, a + n + 1, a + n + 2});
          faces.add(new int[] {a, a + n + 2, a + 1});
        }
      }
    return new TriangleMesh(vert, faces.toArray(new int[0][]));
  }

  /** A cube of the given edge, its lowest corner at c. */
  public static TriangleMesh cube(Vec3 c, double s) {
    Vec3[] vert = new Vec3[8];
    for (int i = 0; i < 8; i++)
      vert[i] = new Vec3(c.x + (i & 1) * s, c.y + (i >> 1 & 1) * s, c.z + (i >> 2) * s);
    int[][] faces = {{0, 2, 3}, {0, 3, 1}, {4, 5, 7}, {4, 7, 6}, {0, 1, 5}, {0, 5, 4}, {2, 6, 7}, {2, 7, 3},
        {0, 4, 6}, {0, 6, 2}, {1, 3, 7}, {1, 7, 5}};
    return new TriangleMesh(vert, faces);
  }

  public static CoordinateSystem at(double x, double y, double z) {
    return new CoordinateSystem(new Vec3(x, y, z), Vec3.vz(), Vec3.vy());
  }

  public static void main(String[] args) throws Exception {
    double end = args.length > 0 ? Double.parseDouble(args[0]) : 2;
    Scene scene = new Scene();
    scene.addObject(new ObjectInfo(grid(new Vec3(-1, -1, 0), new Vec3(0.05, 0, 0), new Vec3(0, 0.05, 0), 40), at(0, 0, 0), "Floor"));
    scene.addObject(new ObjectInfo(grid(new Vec3(-0.1, 0.1, 0), new Vec3(0.1, 0, 0), new Vec3(0, -0.1, 0), 2), at(0, 0, 0.8), "Emitter"));
    scene.addObject(new ObjectInfo(cube(new Vec3(0, 0, 0), 0.3), at(0.4, -0.15, 0.3), "Cube"));
    final ObjectInfo paddle = new ObjectInfo(grid(new Vec3(0, -0.4, 0), new Vec3(0, 0.1, 0), new Vec3(0, 0, 0.1), 8), at(-0.6, 0, 0), "Paddle");
    paddle.addTrack(new Track() {
      public void apply(double time) {
        paddle.coords.setOrigin(new Vec3(-0.6 + 0.25 * time, 0, 0));
      }
    });
    scene.addObject(paddle);

    LayoutWindow window = new LayoutWindow(scene);
    // Only the first extensions.xml found on the class path is read here, whereas Art of Illusion
    // reads the extensions.xml inside each plug-in jar it loads.
    NodeList plugins = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(ExampleHost.class.getResourceAsStream("/extensions.xml")).getElementsByTagName("plugin");
    for (int i = 0; i < plugins.getLength(); i++) {
      Object plugin = Class.forName(((Element) plugins.item(i)).getAttribute("class")).newInstance();
      // Each ModellingTool listed gets its commandSelected call at once, one after another,
      // whereas Art of Illusion calls it only when the user picks that tool's item in the Tools
      // menu.
      if (plugin instanceof ModellingTool) {
        System.out.println("Tools > " + ((ModellingTool) plugin).getName());
        ((ModellingTool) plugin).commandSelected(window);
      }
    }
    ObjectInfo fluid = scene.getObject(scene.getNumObjects() - 1);
    System.out.println("Double-click on " + fluid.name + ": give the objects their roles, then close the editor.");
    fluid.object.edit(window, fluid, () -> System.out.println("Editor closed"));

    for (int frame = 0; frame <= Math.round(end * FPS); frame++) {
      scene.setTime(frame / FPS);
      System.out.println("HOST frame " + frame + " (t = " + frame / FPS + " s): " + triangles(fluid) + " triangles");
    }

    ByteArrayOutputStream saved = new ByteArrayOutputStream();
    fluid.object.writeToFile(new DataOutputStream(saved), scene);
    Object3D copy = fluid.object.getClass().getConstructor(DataInputStream.class, Scene.class)
        .newInstance(new DataInputStream(new ByteArrayInputStream(saved.toByteArray())), scene);
    ObjectInfo copyInfo = new ObjectInfo(copy, fluid.coords, fluid.name);
    copy.sceneChanged(copyInfo, scene);
    System.out.println("HOST saved " + saved.size() + " bytes; the reopened copy: " + triangles(copyInfo) + " triangles");
    System.exit(0);
  }

  static int triangles(ObjectInfo info) {
    RenderingMesh rm = info.getRenderingMesh(0.05);
    return rm == null ? 0 : rm.triangle.length;
  }
}
