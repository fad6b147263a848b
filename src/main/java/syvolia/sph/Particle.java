package syvolia.sph;

/**
 * A point of the fluid, of a soft body or of a boundary. A boundary particle keeps its normal in
 * ax, ay, az; for the others fx, fy, fz gather the force of the current step.
 */
public class Particle {
	public double x, y, z;
	public double vx, vy, vz;
	public double ax, ay, az;
	public double fx, fy, fz;
	/** Density and pressure of the current step, and the place in the solver's list of moving particles. */
	double density, pressure;
	int index;
	private boolean particleInteractOnly;
	private Surface surface;

	public Particle(final double x, final double y, final double z) {
		setPostion(x, y, z);
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	public double getVx() {
		return vx;
	}

	public double getVy() {
		return vy;
	}

	public double getVz() {
		return vz;
	}

	public void setVx(final double vx) {
		this.vx = vx;
	}

	public void setVy(final double vy) {
		this.vy = vy;
	}

	public void setVz(final double vz) {
		this.vz = vz;
	}

	public void setPostion(final double x, final double y, final double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void setVelocity(final double vx, final double vy, final double vz) {
		this.vx = vx;
		this.vy = vy;
		this.vz = vz;
	}

	public void setNormal(final double nx, final double ny, final double nz) {
		ax = nx;
		ay = ny;
		az = nz;
	}

	public void getNormal(final double[] n) {
		n[0] = ax;
		n[1] = ay;
		n[2] = az;
	}

	/** A particle that only acts on others, as boundary and emitter particles do, and never moves by forces. */
	public boolean isParticleInteractOnly() {
		return particleInteractOnly;
	}

	public void setParticleInteractOnly(final boolean particleInteractOnly) {
		this.particleInteractOnly = particleInteractOnly;
	}

	/** The surface that the particle belongs to: null for fluid. */
	public Surface getSurface() {
		return surface;
	}

	public void setSurface(final Surface surface) {
		this.surface = surface;
	}
}
