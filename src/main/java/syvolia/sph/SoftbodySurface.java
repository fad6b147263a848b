/*
 * Models a body whose particles are joined by damped springs along given edges. It also applies a
 * kernal-weighted push between its particles and those of other surfaces. setEdges fixes each
 * edge's rest length from the particles' current positions, so particles must already be placed.
 * After that, each doInternalForces call adds equal and opposite spring-and-damping forces to the
 * two ends of every edge. The constructor turns internal forces on, and getParticleMass reports
 * pMass instead of Surface's -1 code.
 */
package syvolia.sph;

/**
 * A Hookean solid made of particles linked by damped springs.
 */
public class SoftbodySurface extends Surface {
	private static final long serialVersionUID = -8967862251723925590L;

	private double range = 0.1;
	private double springConstant = 1;
	private double damping = 1;
	private boolean useAll;
	private int maxLinksPerParticle;
	private boolean isCloud;
	private double boundryForceK;
	/**
	 * Each edge holds two indices into particles, with edgeLengths[i] pairing with edges[i].
	 * Neither array is serialized, so setEdges must run again after deserializing.
	 */
	private transient int[][] edges;
	private transient double[] edgeLengths;
	private double pMass = 1e-1;

	public SoftbodySurface() {
		this.setInternalForces(true);
	}

	@Override
	public void genericForce(final Particle s, final Particle other, final Kernal kernal) {
		// kernal-weighted repulsion between particles of different surfaces
		if (s.getSurface() == other.getSurface()) {
			return;
		}

		final double dx = s.x - other.x;
		final double dy = s.y - other.y;
		final double dz = s.z - other.z;
		final double r2 = dx * dx + dy * dy + dz * dz;
		// The direction below divides by r, so it assumes the two particles are at different
		// points.
		final double r = Math.sqrt(dx * dx + dy * dy + dz * dz);

		final double weight = kernal.kernal(r, r2);
		// Since dx points from other to s, a positive weight pushes the two particles apart. Each
		// receives an equal and opposite share.
		final double f = weight * boundryForceK;

		final double fx = f * dx / r;
		final double fy = f * dy / r;
		final double fz = f * dz / r;

		s.fx += fx;
		s.fy += fy;
		s.fz += fz;

		other.fx -= fx;
		other.fy -= fy;
		other.fz -= fz;
	}

	@Override
	public void doInternalForces() {
		for (int i = 0; i < edges.length; i++) {
			final int[] e = edges[i];
			final Particle a = particles.get(e[0]);
			final Particle b = particles.get(e[1]);
			final double l = edgeLengths[i];

			final double dx = a.x - b.x;
			final double dy = a.y - b.y;
			final double dz = a.z - b.z;
			// The 1e-10 term keeps nl above zero when both ends coincide, so the divisions below
			// stay finite.
			final double nl = Math.sqrt(dx * dx + dy * dy + dz * dz + 1e-10);

			final double dvx = a.vx - b.vx;
			final double dvy = a.vy - b.vy;
			final double dvz = a.vz - b.vz;

			double dotv = dvx * dx + dvy * dy + dvz * dz;
			// dotv is the rate at which the ends separate along the edge. A positive value means
			// the ends are separating, and the damping term then opposes it.
			dotv /= nl;

			// Example: rest length 1, current length 1.2, springConstant 1 and no relative motion
			// give f = −0.2. a is then pulled toward b, and b toward a.
			final double f = (l - nl) * springConstant - dotv * damping;

			final double fx = f * dx / nl;
			final double fy = f * dy / nl;
			final double fz = f * dz / nl;

			a.fx += fx;
			a.fy += fy;
			a.fz += fz;

			b.fx -= fx;
			b.fy -= fy;
			b.fz -= fz;
		}
	}

	@Override
	public double getParticleMass() {
		return pMass;
	}

	public void setParticleMass(final double m) {
		pMass = m;
	}

	public double getRange() {
		return range;
	}

	public void setRange(final double range) {
		this.range = range;
	}

	public double getSpringConstant() {
		return springConstant;
	}

	public void setSpringConstant(final double springConstant) {
		this.springConstant = springConstant;
	}

	public double getDamping() {
		return damping;
	}

	public void setDamping(final double damping) {
		this.damping = damping;
	}

	public boolean isUseAll() {
		return useAll;
	}

	public void setUseAll(final boolean useAll) {
		this.useAll = useAll;
	}

	public int getMaxLinksPerParticle() {
		return maxLinksPerParticle;
	}

	public void setMaxLinksPerParticle(final int maxLinksPerParticle) {
		this.maxLinksPerParticle = maxLinksPerParticle;
	}

	public boolean isCloud() {
		return isCloud;
	}

	public void setCloud(final boolean isCloud) {
		this.isCloud = isCloud;
	}

	public void setEdges(final int[][] edges) {
		this.edges = edges;

		// Rest lengths are measured once, here, and are not updated when particles later move.
		edgeLengths = new double[edges.length];
		for (int i = 0; i < edges.length; i++) {
			edgeLengths[i] = getL(particles.get(edges[i][0]), particles.get(edges[i][1]));
		}
	}

	private double getL(final Particle a, final Particle b) {
		final double dx = a.x - b.x;
		final double dy = a.y - b.y;
		final double dz = a.z - b.z;
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	public double getBoundryForceK() {
		return boundryForceK;
	}

	public void setBoundryForceK(final double boundryForceK) {
		this.boundryForceK = boundryForceK;
	}

}
