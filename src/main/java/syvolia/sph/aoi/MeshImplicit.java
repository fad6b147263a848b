package syvolia.sph.aoi;

import artofillusion.math.BoundingBox;
import artofillusion.math.Vec3;
import artofillusion.object.TriangleMesh;

import syvolia.sph.Particle;
import syvolia.sph.SPHSolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Polygonizes the fluid's surface, where the solver's density equals the cutoff, by marching
 * tetrahedra on a grid of cubic cells.
 */
class MeshImplicit {
	/** The six tetrahedra of a cell, corners numbered by x for bit 0, y for bit 1 and z for bit 2. */
	private static final int[][] TETS = { { 0, 1, 3, 7 }, { 0, 1, 5, 7 }, { 0, 2, 3, 7 }, { 0, 2, 6, 7 },
			{ 0, 4, 5, 7 }, { 0, 4, 6, 7 } };

	private final double[] min = { Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE };
	private final int[] n = new int[3];
	private final double size;
	private final double cutoff;
	private double[] value;
	private final List<Vec3> vertices = new ArrayList<>();
	private final List<int[]> faces = new ArrayList<>();
	/** The vertex on each grid edge that the surface crosses, keyed by the edge's two grid points. */
	private final Map<Long, Integer> onEdge = new HashMap<>();

	/**
	 * @param size the cells' edge; 0 or less takes the solver's smoothing length
	 */
	static TriangleMesh mesh(final SPHSolver solver, final BoundingBox bounds, final double size, final double cutoff) {
		final MeshImplicit m = new MeshImplicit(size > 0 ? size : solver.getH(), cutoff);
		m.sample(solver, bounds);
		m.march();
		return new TriangleMesh(m.vertices.toArray(new Vec3[0]), m.faces.toArray(new int[0][]));
	}

	private MeshImplicit(final double size, final double cutoff) {
		this.size = size;
		this.cutoff = cutoff;
	}

	/** The grid covers the particles, with room for the kernal's radius, inside the bounds. */
	private void sample(final SPHSolver solver, final BoundingBox bounds) {
		final double r = 2 * solver.getH() + size;
		final double[] lo = { bounds.minx, bounds.miny, bounds.minz }, hi = { bounds.maxx, bounds.maxy, bounds.maxz };
		final double[] max = { -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
		for (final Particle p : solver.getAllParticles()) {
			if (!p.isParticleInteractOnly()) {
				final double[] x = { p.getX(), p.getY(), p.getZ() };
				for (int d = 0; d < 3; d++) {
					min[d] = Math.min(min[d], x[d]);
					max[d] = Math.max(max[d], x[d]);
				}
			}
		}
		for (int d = 0; d < 3; d++) {
			min[d] = Math.max(lo[d], min[d] - r);
			n[d] = Math.max(0, (int) Math.ceil((Math.min(hi[d], max[d] + r) - min[d]) / size) + 1);
		}
		value = new double[n[0] * n[1] * n[2]];
		for (int i = 0; i < value.length; i++) {
			final Vec3 p = point(i);
			value[i] = solver.getSmoothedDensity(p.x, p.y, p.z);
		}
	}

	private Vec3 point(final int i) {
		return new Vec3(min[0] + i % n[0] * size, min[1] + i / n[0] % n[1] * size, min[2] + i / (n[0] * n[1]) * size);
	}

	private void march() {
		final int[] corner = new int[8];
		for (int i = 0; i < value.length; i++) {
			if (i % n[0] == n[0] - 1 || i / n[0] % n[1] == n[1] - 1 || i / (n[0] * n[1]) == n[2] - 1) {
				continue;
			}
			for (int c = 0; c < 8; c++) {
				corner[c] = i + (c & 1) + (c >> 1 & 1) * n[0] + (c >> 2) * n[0] * n[1];
			}
			for (final int[] tet : TETS) {
				final List<Integer> in = new ArrayList<>(), out = new ArrayList<>();
				for (final int c : tet) {
					(value[corner[c]] > cutoff ? in : out).add(corner[c]);
				}
				if (in.isEmpty() || out.isEmpty()) {
					continue;
				}
				final int[] q;
				if (in.size() == 2) {
					q = new int[] { cross(in.get(0), out.get(0)), cross(in.get(0), out.get(1)), cross(in.get(1), out.get(1)),
							cross(in.get(1), out.get(0)) };
				} else if (in.size() == 1) {
					q = new int[] { cross(in.get(0), out.get(0)), cross(in.get(0), out.get(1)), cross(in.get(0), out.get(2)) };
				} else {
					q = new int[] { cross(in.get(0), out.get(0)), cross(in.get(1), out.get(0)), cross(in.get(2), out.get(0)) };
				}
				// out of the fluid: from the inside corners toward the outside ones
				Vec3 outward = new Vec3();
				for (final int c : out) {
					outward = outward.plus(point(c).times(1.0 / out.size()));
				}
				for (final int c : in) {
					outward = outward.minus(point(c).times(1.0 / in.size()));
				}
				// the area's normal, for the triangle as for the quad
				final Vec3 normal = vertices.get(q[q.length - 2]).minus(vertices.get(q[0]))
						.cross(vertices.get(q[q.length - 1]).minus(vertices.get(q[1])));
				final boolean flip = normal.x * outward.x + normal.y * outward.y + normal.z * outward.z < 0;
				for (int t = 1; t + 1 < q.length; t++) {
					faces.add(flip ? new int[] { q[0], q[t + 1], q[t] } : new int[] { q[0], q[t], q[t + 1] });
				}
			}
		}
	}

	/** The vertex where the surface crosses the edge from grid point a, inside, to b, outside. */
	private int cross(final int a, final int b) {
		final long key = Math.min(a, b) * (long) value.length + Math.max(a, b);
		Integer v = onEdge.get(key);
		if (v == null) {
			final double t = (cutoff - value[a]) / (value[b] - value[a]);
			v = vertices.size();
			vertices.add(point(a).plus(point(b).minus(point(a)).times(t)));
			onEdge.put(key, v);
		}
		return v;
	}
}
