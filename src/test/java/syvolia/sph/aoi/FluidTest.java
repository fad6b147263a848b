package syvolia.sph.aoi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import artofillusion.LayoutWindow;
import artofillusion.RenderingMesh;
import artofillusion.RenderingTriangle;
import artofillusion.Scene;
import artofillusion.animation.Track;
import artofillusion.math.Vec3;
import artofillusion.object.ObjectInfo;
import artofillusion.object.TriangleMesh;
import example.ExampleHost;
import org.junit.Test;
import syvolia.sph.EmitterSurface;
import syvolia.sph.ExternalSurface;
import syvolia.sph.Particle;
import syvolia.sph.SPHSolver;
import syvolia.sph.SoftbodySurface;
import syvolia.sph.Surface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The fluid's jobs, run as the host runs them: through the scene's time and the fluid's meshes. */
public class FluidTest {
  /**
   * JUnit makes a fresh instance for each test, so each test starts with an empty scene at time 0.
   */
  private final Scene scene = new Scene();
  /**
   * Object-to-role map given to the fluid by addSurfacesUI; tests change it and call addSurfacesUI
   * again to change the roles mid-run.
   */
  private final Map<ObjectInfo, Surface> roles = new HashMap<>();
  private ObjectInfo fluidInfo;
  private ImplicitFluid fluid;

  /**
   * Places the mesh at height z and records its role when role is non-null; a null role leaves the
   * object in the scene but unknown to the fluid.
   */
  private ObjectInfo add(String name, TriangleMesh mesh, double z, Surface role) {
    ObjectInfo oi = new ObjectInfo(mesh, ExampleHost.at(0, 0, z), name);
    scene.addObject(oi);
    if (role != null)
      roles.put(oi, role);
    return oi;
  }

  /**
   * A flat grid at z = 0 starting at (-2, -2), with steps of 0.1 along x and y.
   */
  private ObjectInfo floor(Surface role) {
    return add("Floor", ExampleHost.grid(new Vec3(-2, -2, 0), new Vec3(0.1, 0, 0), new Vec3(0, 0.1, 0), 40), 0, role);
  }

  /**
   * A small grid raised to z = 0.8, the height near which the first test expects freshly emitted
   * particles.
   */
  private ObjectInfo emitter(Surface role) {
    return add("Emitter", ExampleHost.grid(new Vec3(-0.1, 0.1, 0), new Vec3(0.1, 0, 0), new Vec3(0, -0.1, 0), 2), 0.8, role);
  }

  /** Adds the fluid as its Tools command does and hands it the roles as its editor does. */
  private void start() {
    // Must run after every other object is added: the fluid is taken to be the scene's last
    // object, which holds only because the command appends it.
    new FluidTool().commandSelected(new LayoutWindow(scene));
    fluidInfo = scene.getObject(scene.getNumObjects() - 1);
    fluid = (ImplicitFluid) fluidInfo.object;
    fluid.addSurfacesUI(roles);
  }

  /**
   * Reads the private sphSolver field by reflection, so renaming that field breaks this helper.
   */
  private SPHSolver solver() throws Exception {
    Field f = ImplicitFluid.class.getDeclaredField("sphSolver");
    f.setAccessible(true);
    return (SPHSolver) f.get(fluid);
  }

  /** Where the particle preview puts the particles: the first corner of each tetrahedron. */
  private static List<Vec3> particles(ObjectInfo info) {
    List<Vec3> list = new ArrayList<>();
    // A null mesh, as when nothing is shown, gives an empty list; otherwise every fourth triangle
    // starts a new particle, so the mesh is assumed to hold only particle tetrahedra.
    RenderingMesh rm = info.getRenderingMesh(0.1);
    for (int i = 0; rm != null && i < rm.triangle.length; i += 4)
      list.add(rm.vert[rm.triangle[i].v1]);
    return list;
  }

  /**
   * Packs x, y and z of each point one after another so that assertArrayEquals can compare whole
   * frames; two points give six entries.
   */
  private static double[] flat(List<Vec3> list) {
    double[] d = new double[list.size() * 3];
    for (int i = 0; i < list.size(); i++) {
      d[3 * i] = list.get(i).x;
      d[3 * i + 1] = list.get(i).y;
      d[3 * i + 2] = list.get(i).z;
    }
    return d;
  }

  /**
   * An empty list gives NaN, so every comparison against it is false and the asserts that use it
   * fail rather than pass.
   */
  private static double minZ(List<Vec3> list) {
    return list.stream().mapToDouble(v -> v.z).min().orElse(Double.NaN);
  }

  @Test
  public void emittedFluidFallsOntoTheFloorAndANegativeEmitterDrainsIt() {
    ObjectInfo floor = floor(new ExternalSurface());
    emitter(new EmitterSurface());
    start();
    // By 0.125 only freshly emitted particles exist, all still within 0.1 below the emitter at
    // 0.8.
    scene.setTime(0.125);
    List<Vec3> early = particles(fluidInfo);
    assertFalse(early.isEmpty());
    assertTrue(minZ(early) > 0.7);
    // By 1.5 the fluid has reached the floor: its lowest particle is above 0 and below 0.3, and
    // there are more than twice as many particles as early on.
    scene.setTime(1.5);
    List<Vec3> late = particles(fluidInfo);
    assertTrue(late.size() > 2 * early.size());
    assertTrue(minZ(late) > 0 && minZ(late) < 0.3);

    // Giving the floor a negative emitter role turns it into a drain; clearing the map also drops
    // the emitter, so no new fluid arrives.
    EmitterSurface drain = new EmitterSurface();
    drain.setNegative(true);
    roles.clear();
    roles.put(floor, drain);
    fluid.addSurfacesUI(roles);
    scene.setTime(2);
    List<Vec3> drained = particles(fluidInfo);
    // Between 1.5 and 2 more than half the particles must be gone, and none of those left may sit
    // within 0.2 of the drain.
    assertTrue(drained.size() < late.size() / 2);
    assertTrue(drained.stream().allMatch(v -> v.z > 0.2));
  }

  @Test
  public void aBoundaryThatMovesWithTheScenePushesTheFluid() {
    emitter(new EmitterSurface());
    ExternalSurface moving = new ExternalSurface();
    moving.setStatic(false);
    ObjectInfo paddle = add("Paddle", ExampleHost.grid(new Vec3(0, -0.5, 0), new Vec3(0, 0.1, 0), new Vec3(0, 0, 0.1), 10), 0, moving);
    // The track sets the paddle's x to time - 0.3, so at 0.6 the paddle is at x = 0.3 and should
    // have carried some fluid beyond x = 0.25.
    paddle.addTrack(new Track() {
      public void apply(double time) {
        paddle.coords.setOrigin(new Vec3(time - 0.3, 0, 0));
      }
    });
    // a second paddle whose mesh has no normal for each vertex
    ObjectInfo flat = add("Flat", new TriangleMesh(null, null) {
      public RenderingMesh getRenderingMesh(double tol, boolean interactive, ObjectInfo info) {
        RenderingMesh rm = ExampleHost.grid(new Vec3(-0.5, -0.5, 0.5), new Vec3(0.1, 0, 0), new Vec3(0, 0.1, 0), 4).getRenderingMesh(tol, interactive, info);
        // An empty normal array, not null, is what the fluid must cope with when it reads this
        // boundary.
        rm.norm = new Vec3[0];
        return rm;
      }
    }, 0, new ExternalSurface());
    // The role is fetched back from roles because add stored it there; like the paddle, it is made
    // non-static.
    roles.get(flat).setStatic(false);
    start();
    scene.setTime(0.6);
    assertTrue(particles(fluidInfo).stream().anyMatch(v -> v.x > 0.25));
  }

  @Test
  public void cachedFramesComeBackAndResetEmptiesThem() {
    ObjectInfo floor = floor(new ExternalSurface());
    emitter(new EmitterSurface());
    start();
    scene.setTime(0.5);
    double[] half = flat(particles(fluidInfo));
    scene.setTime(1);
    // without the emitter, only the cache can give the emitted fluid back
    roles.remove(scene.getObject("Emitter"));
    fluid.addSurfacesUI(roles);
    scene.setTime(0.5);
    assertArrayEquals(half, flat(particles(fluidInfo)), 0);
    // Checked after the comparison, because two empty frames would also compare equal.
    assertTrue(half.length > 0);

    // Resetting drops the particles and the cached frames: the mesh is null now and stays null
    // when 0.5 is asked for again, while the roles survive.
    fluid.resetSimulation();
    assertNull(fluidInfo.getRenderingMesh(0.1));
    scene.setTime(0.5);
    assertNull(fluidInfo.getRenderingMesh(0.1));
    assertTrue(roles.containsKey(floor));
  }

  @Test
  public void aStretchedSoftBodyPullsBack() throws Exception {
    SoftbodySurface soft = new SoftbodySurface();
    soft.setSpringConstant(100);
    add("Cube", ExampleHost.cube(new Vec3(0, 0, 0), 0.3), 1, soft);
    start();
    // One frame at 24 frames per second builds the soft body's particles; 6 and 7 are the pair
    // compared along x.
    scene.setTime(1 / 24.0);
    Particle corner = soft.getParticles().get(7);
    double rest = corner.x - soft.getParticles().get(6).x;
    // Pulls corner 7 by 0.1 along x. After one more frame, a spring constant of 100 must have
    // undone more than half of that stretch, and the gap must be shrinking, so corner 7's x
    // velocity is below particle 6's.
    corner.setPostion(corner.x + 0.1, corner.y, corner.z);
    scene.setTime(2 / 24.0);
    double now = corner.x - soft.getParticles().get(6).x;
    assertTrue(now < rest + 0.05);
    assertTrue(corner.vx < soft.getParticles().get(6).vx);
  }

  @Test
  public void particlePreviewShowsFourTrianglesAParticleAndNothingWhenNothingIsShown() throws Exception {
    floor(new ExternalSurface());
    emitter(new EmitterSurface());
    start();
    scene.setTime(0.25);
    // Only particles that are not interact-only are drawn, and each one as four triangles, so 10
    // such particles give 40 triangles.
    long parts = solver().getAllParticles().stream().filter(p -> !p.isParticleInteractOnly()).count();
    assertTrue(parts > 0);
    assertEquals(4 * parts, fluidInfo.getRenderingMesh(0.1).triangle.length);
    // With particles hidden and nothing else shown the mesh is null; turning bounds on then gives
    // 41 * 41 + 9 = 1690 triangles.
    fluid.setShowParts(false);
    assertNull(fluidInfo.getRenderingMesh(0.1));
    fluid.setShowBounds(true);
    assertEquals(41 * 41 + 9, fluidInfo.getRenderingMesh(0.1).triangle.length);
  }

  @Test
  public void sampledFieldIsCloseToTheDirectOneAndTheGradientFollowsIt() {
    floor(new ExternalSurface());
    emitter(new EmitterSurface());
    start();
    scene.setTime(1);
    double max = 0;
    for (Vec3 p : particles(fluidInfo)) {
      // Probes a point offset from each particle, so the check is not made only at particle
      // centres.
      Vec3 q = p.plus(new Vec3(0.03, -0.02, 0.01));
      double direct = fluid.getFieldValue(q.x, q.y, q.z, 0, 1);
      // Sampling is switched on for one read only and then off again, so the gradient and the
      // differences below use the direct field.
      fluid.setSampleGrid(true);
      double sampled = fluid.getFieldValue(q.x, q.y, q.z, 0, 1);
      fluid.setSampleGrid(false);
      // The grid sample may differ from the direct value by up to 6% of it; for a direct value of
      // 500 that is 30.
      assertEquals(direct, sampled, 0.06 * direct);
      Vec3 grad = new Vec3();
      fluid.getFieldGradient(q.x, q.y, q.z, 0, 1, grad);
      // Central differences with step 1e-5 must match the x and z parts of the gradient to within
      // 0.1% of its length; the extra 1e-6 keeps a near-zero gradient from demanding an exact
      // match.
      double e = 1e-5;
      assertEquals((fluid.getFieldValue(q.x + e, q.y, q.z, 0, 1) - fluid.getFieldValue(q.x - e, q.y, q.z, 0, 1)) / (2 * e), grad.x, 1e-3 * grad.length() + 1e-6);
      assertEquals((fluid.getFieldValue(q.x, q.y, q.z + e, 0, 1) - fluid.getFieldValue(q.x, q.y, q.z - e, 0, 1)) / (2 * e), grad.z, 1e-3 * grad.length() + 1e-6);
      max = Math.max(max, direct);
    }
    // At least one probe must exceed the cutoff, so the fluid is dense enough to have a surface
    // there.
    assertTrue(max > fluid.getCutoff());
  }

  @Test
  public void meshPreviewGivesAClosedSurfaceAtTheCutoff() {
    floor(new ExternalSurface());
    emitter(new EmitterSurface());
    start();
    fluid.setMeshPreview(true);
    fluid.setMeshSize(0.025);
    scene.setTime(0);
    // At time 0 nothing has been emitted: the mesh preview gives a mesh with no triangles rather
    // than null.
    assertEquals(0, fluidInfo.getRenderingMesh(0.1).triangle.length);
    scene.setTime(1);
    RenderingMesh rm = fluidInfo.getRenderingMesh(0.1);
    assertTrue(rm.triangle.length > 100);
    // Counts the triangles that use each undirected edge, keyed as min * vertexCount + max; with
    // 1000 vertices, edge (3, 7) is 3007. A closed surface uses every edge exactly twice.
    Map<Long, Integer> edges = new HashMap<>();
    for (RenderingTriangle t : rm.triangle)
      for (int[] e : new int[][] {{t.v1, t.v2}, {t.v2, t.v3}, {t.v3, t.v1}})
        edges.merge(Math.min(e[0], e[1]) * (long) rm.vert.length + Math.max(e[0], e[1]), 1, Integer::sum);
    assertTrue(edges.values().stream().allMatch(n -> n == 2));
    // Every mesh vertex must lie on the cutoff level of the field, to within 10% of the cutoff.
    for (Vec3 v : rm.vert)
      assertEquals(fluid.getCutoff(), fluid.getFieldValue(v.x, v.y, v.z, 0, 1), 0.1 * fluid.getCutoff());
  }

  @Test
  public void savedFluidOpensWithItsSettingsRolesAndCachedFrames() throws Exception {
    floor(new ExternalSurface());
    emitter(new EmitterSurface());
    add("Cube", ExampleHost.cube(new Vec3(0.5, 0, 0), 0.3), 0.5, new SoftbodySurface());
    start();
    // A non-default cutoff shows whether settings survive saving.
    fluid.setCutoff(321);
    scene.setTime(0.5);
    double[] half = flat(particles(fluidInfo));
    scene.setTime(1);
    ByteArrayOutputStream saved = new ByteArrayOutputStream();
    // Saved at time 1, after frames up to 1 have run; the copy is expected to bring back the frame
    // at 0.5 as well.
    fluid.writeToFile(new DataOutputStream(saved), scene);

    ImplicitFluid copy = new ImplicitFluid(new DataInputStream(new ByteArrayInputStream(saved.toByteArray())), scene);
    ObjectInfo copyInfo = new ObjectInfo(copy, fluidInfo.coords, "Copy");
    // The copy is not in the scene, so setTime never reaches it; sceneChanged is called directly
    // here and again after moving to 0.5.
    copy.sceneChanged(copyInfo, scene);
    // The copy must show the same particles as the original at the current time of 1.
    assertArrayEquals(flat(particles(fluidInfo)), flat(particles(copyInfo)), 0);
    assertEquals(321, copy.getCutoff(), 0);
    Map<ObjectInfo, Surface> copyRoles = copy.getObjectPropertieGUI();
    // Roles come back attached to the same scene objects, found by name, with the same role
    // classes.
    assertTrue(copyRoles.get(scene.getObject("Floor")) instanceof ExternalSurface);
    assertTrue(copyRoles.get(scene.getObject("Emitter")) instanceof EmitterSurface);
    assertTrue(copyRoles.get(scene.getObject("Cube")) instanceof SoftbodySurface);
    scene.setTime(0.5);
    copy.sceneChanged(copyInfo, scene);
    assertArrayEquals(half, flat(particles(copyInfo)), 0);

    // an object of another class in place of the solver is refused, and never read
    byte[] bytes = saved.toByteArray();
    int start = 0;
    // Finds the first 0xAC 0xED pair, the start of a Java serialization stream; the bytes before
    // it are kept so that the fluid reads its leading data as usual.
    while (bytes[start] != (byte) 0xAC || bytes[start + 1] != (byte) 0xED)
      start++;
    ByteArrayOutputStream foreign = new ByteArrayOutputStream();
    foreign.write(bytes, 0, start);
    ObjectOutputStream oos = new ObjectOutputStream(foreign);
    // Three foreign objects take the place of whatever was serialized after that prefix.
    for (int i = 0; i < 3; i++)
      oos.writeObject(new Foreign());
    oos.flush();
    try {
      new ImplicitFluid(new DataInputStream(new ByteArrayInputStream(foreign.toByteArray())), scene);
      fail();
    } catch (IOException e) {
      // The IOException must come before Foreign's readObject runs; the flag is static and never
      // reset, so it reflects any earlier run in this JVM.
      assertFalse(Foreign.read);
    }
  }

  /**
   * Serializable class whose readObject only records that it was called, so the test can tell
   * whether deserialization reached it.
   */
  static class Foreign implements Serializable {
    static boolean read;

    private void readObject(ObjectInputStream in) {
      read = true;
    }
  }
}
