package syvolia.sph;

import syvolia.sph.file.SPHFile;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Simulates the fluid with smoothed particle hydrodynamics. Its settings are bean properties, each
 * with a description, so that the bean editor lists them. Frames, at the frame rate, are kept in the
 * cache file; setTime reads a cached frame back rather than simulating it again.
 */
public class SPHSolver implements Serializable, EquationOfState, PairwiseForce {
	private static final long serialVersionUID = 1L;

	private double smoothingLength = 0.1;
	private double density = 1000;
	private double speedOfSound = 20;
	private double viscosity = 0.01;
	private double gravity = 9.81;
	private double frameRate = 24;
	private String filePath;

	/** Rebuilt when needed: the particles come from the cache file, the surfaces from the source. */
	private transient double time;
	private transient List<Particle> fluid = new ArrayList<>();
	private transient List<Surface> surfaces = new ArrayList<>();
	private transient ExternalObjectSource source;
	private transient Kernal kernal;
	private transient SPHFile file;
	/** The neighbour hash of the moving particles and the sampled density; null while not valid. */
	private transient Map<Key, List<Particle>> hash;
	private transient Map<VertexKey, VertexKey> grid;

	public SPHSolver() {
		filePath = new File(System.getProperty("java.io.tmpdir"), "fluid" + System.nanoTime() + ".sph").getPath();
	}

	/** Read back with the scene: the first setTime reads the particles from the cache file. */
	private Object readResolve() {
		time = Double.NaN;
		fluid = new ArrayList<>();
		surfaces = new ArrayList<>();
		return this;
	}

	public void setExternalObjectSource(final ExternalObjectSource source) {
		this.source = source;
	}

	public double getTime() {
		return time;
	}

	/**
	 * Brings the particles to time t: from memory when it is already on the way from the latest
	 * cached frame to t, else from that frame, else from an empty start; each frame passed on the
	 * way is simulated and written to the cache file.
	 */
	public void setTime(final double t) {
		if (t == time) {
			return;
		}
		try {
			if (source.isChanged()) {
				surfaces = source.getSurfaces();
			}
			final SPHFile f = file();
			f.seekToTime(t);
			int frame = f.getFrame();
			if (f.hasRecord() && f.getTime() <= time && time < t) {
				f.readNextHeader();
			} else if (f.hasRecord() && f.getTime() <= t) {
				time = f.getTime();
				readFrame(f);
			} else {
				fluid.clear();
				time = 0;
				frame = 0;
				if (!f.hasRecord()) {
					f.writeRecord(0, 0, moving());
				}
			}
			invalidate();
			while (time < t) {
				final double frameEnd = (frame + 1) / frameRate;
				simulateTo(Math.min(t, frameEnd));
				if (time == frameEnd) {
					f.writeRecord(time, ++frame, moving());
				}
			}
			time = t;
		} catch (final IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Empties the cache file and the particles. */
	public void resetSPHFile() {
		try {
			file().resetDelete();
		} catch (final IOException e) {
			throw new UncheckedIOException(e);
		}
		fluid.clear();
		time = 0;
		invalidate();
	}

	private SPHFile file() throws IOException {
		if (file == null) {
			file = new SPHFile(new File(filePath));
		}
		return file;
	}

	/** A frame holds the fluid particles, then those of the soft bodies in the order of their surfaces. */
	private void readFrame(final SPHFile f) throws IOException {
		final List<Particle> read = new ArrayList<>();
		f.readRecord(read);
		final List<Particle> soft = softParticles();
		final int n = Math.max(0, read.size() - soft.size());
		fluid = new ArrayList<>(read.subList(0, n));
		for (int i = 0; i < soft.size() && n + i < read.size(); i++) {
			final Particle p = read.get(n + i);
			soft.get(i).setPostion(p.x, p.y, p.z);
			soft.get(i).setVelocity(p.vx, p.vy, p.vz);
		}
	}

	private void simulateTo(final double end) {
		while (time < end) {
			double vmax = 0;
			for (final Particle p : moving()) {
				vmax = Math.max(vmax, Math.sqrt(p.vx * p.vx + p.vy * p.vy + p.vz * p.vz));
			}
			// CFL condition
			final double next = Math.min(end, time + 0.4 * smoothingLength / (speedOfSound(density, 0) + vmax));
			final double dt = next - time;
			time = next;
			step(dt);
		}
	}

	private void step(final double dt) {
		if (source.isChanged()) {
			surfaces = source.getSurfaces();
		}
		source.updateSurfaces(time, dt);
		emit();
		validateField(false);
		final List<Particle> moving = moving();
		for (final Particle p : fluid) {
			p.density = getSmoothedDensity(p.x, p.y, p.z);
			p.pressure = pressure(p.density, 0);
		}
		for (final Particle p : moving) {
			p.fx = 0;
			p.fy = 0;
			p.fz = -gravity * mass(p);
		}
		for (final Particle p : fluid) {
			for (final Particle o : near(p.x, p.y, p.z)) {
				if (o != p && o.getSurface() == null) {
					final double[] f = force(p, o);
					p.fx += f[0];
					p.fy += f[1];
					p.fz += f[2];
				}
			}
		}
		for (final Surface s : surfaces) {
			if (s.isInternalForces()) {
				s.doInternalForces();
			}
		}
		for (final Particle s : softParticles()) {
			for (final Particle o : near(s.x, s.y, s.z)) {
				if (o.getSurface() != s.getSurface() && (o.getSurface() == null || o.index > s.index)) {
					s.getSurface().genericForce(s, o, kernal());
				}
			}
		}
		for (final Particle p : moving) {
			final double m = mass(p);
			p.vx += p.fx / m * dt;
			p.vy += p.fy / m * dt;
			p.vz += p.fz / m * dt;
		}
		// The boundaries act on the new velocities before the particles move.
		for (final Surface s : surfaces) {
			if (s instanceof ExternalSurface) {
				for (final Particle b : s.getParticles()) {
					for (final Particle p : near(b.x, b.y, b.z)) {
						s.genericVBoundry(b, p, kernal());
					}
				}
			}
		}
		for (final Particle p : moving) {
			p.setPostion(p.x + p.vx * dt, p.y + p.vy * dt, p.z + p.vz * dt);
		}
		for (final Surface s : surfaces) {
			if (s.isStepable()) {
				s.step(dt);
			}
		}
		final double[] b = source.getParticalBounds();
		fluid.removeIf(p -> p.x < b[0] || p.x > b[1] || p.y < b[2] || p.y > b[3] || p.z < b[4] || p.z > b[5]);
		invalidate();
	}

	/**
	 * Each vertex of an emitter adds a fluid particle where the fluid is thinner than its density
	 * factor times the rest density; each vertex of a negative emitter removes the fluid near it.
	 */
	private void emit() {
		for (final Surface s : surfaces) {
			if (!(s instanceof EmitterSurface)) {
				continue;
			}
			final EmitterSurface e = (EmitterSurface) s;
			for (final Particle v : e.getParticles()) {
				if (e.isNegative()) {
					fluid.removeAll(near(v.x, v.y, v.z));
				} else if (getSmoothedDensity(v.x, v.y, v.z) < e.getDensityRegenFactor() * density) {
					final Particle p = new Particle(v.x, v.y, v.z);
					p.setVelocity(e.getNormalFactor() * v.ax + e.getVelocityFactor() * v.vx,
							e.getNormalFactor() * v.ay + e.getVelocityFactor() * v.vy,
							e.getNormalFactor() * v.az + e.getVelocityFactor() * v.vz);
					fluid.add(p);
					put(p);
				}
			}
		}
	}

	private List<Particle> softParticles() {
		final List<Particle> soft = new ArrayList<>();
		for (final Surface s : surfaces) {
			if (s instanceof SoftbodySurface) {
				soft.addAll(s.getParticles());
			}
		}
		return soft;
	}

	/** The fluid particles, then the soft-body particles. */
	private List<Particle> moving() {
		final List<Particle> moving = new ArrayList<>(fluid);
		moving.addAll(softParticles());
		return moving;
	}

	/** Fluid, soft-body and boundary particles. */
	public List<Particle> getAllParticles() {
		final List<Particle> all = new ArrayList<>(fluid);
		for (final Surface s : surfaces) {
			all.addAll(s.getParticles());
		}
		return all;
	}

	private double mass(final Particle p) {
		final Surface s = p.getSurface();
		return s == null || s.getParticleMass() == -1 ? density * smoothingLength * smoothingLength * smoothingLength
				: s.getParticleMass();
	}

	private Kernal kernal() {
		if (kernal == null) {
			kernal = new DefaultKernal();
			kernal.setR(2 * smoothingLength);
		}
		return kernal;
	}

	private Key key(final double x, final double y, final double z) {
		final Key k = new Key();
		k.x = (int) Math.floor(x / kernal().getR());
		k.y = (int) Math.floor(y / kernal().getR());
		k.z = (int) Math.floor(z / kernal().getR());
		k.rehash();
		return k;
	}

	private void put(final Particle p) {
		hash.computeIfAbsent(key(p.x, p.y, p.z), k -> new ArrayList<>()).add(p);
	}

	/** The moving particles within the kernal's radius of the point. */
	private List<Particle> near(final double x, final double y, final double z) {
		if (hash == null) {
			validateField(false);
		}
		final List<Particle> near = new ArrayList<>();
		final Key c = key(x, y, z);
		final double r = kernal().getR();
		for (int i = -1; i <= 1; i++) {
			for (int j = -1; j <= 1; j++) {
				for (int k = -1; k <= 1; k++) {
					final Key n = new Key();
					n.x = c.x + i;
					n.y = c.y + j;
					n.z = c.z + k;
					n.rehash();
					for (final Particle p : hash.getOrDefault(n, Collections.emptyList())) {
						final double dx = p.x - x, dy = p.y - y, dz = p.z - z;
						if (dx * dx + dy * dy + dz * dz < r * r) {
							near.add(p);
						}
					}
				}
			}
		}
		return near;
	}

	private void invalidate() {
		hash = null;
		grid = null;
	}

	public boolean isFieldValid() {
		return hash != null;
	}

	public boolean isSampledFieldValid() {
		return grid != null;
	}

	/**
	 * Rebuilds the neighbour hash for the current particles and, when sampled, the density on a grid
	 * of a quarter of the smoothing length around the fluid.
	 */
	public void validateField(final boolean sampled) {
		hash = new HashMap<>();
		grid = null;
		final List<Particle> moving = moving();
		for (int i = 0; i < moving.size(); i++) {
			moving.get(i).index = i;
			put(moving.get(i));
		}
		if (!sampled) {
			return;
		}
		final Map<VertexKey, VertexKey> g = new HashMap<>();
		final double s = smoothingLength / 4;
		final int n = (int) Math.ceil(kernal().getR() / s);
		for (final Particle p : fluid) {
			final int x = (int) Math.floor(p.x / s), y = (int) Math.floor(p.y / s), z = (int) Math.floor(p.z / s);
			for (int i = -n; i <= n + 1; i++) {
				for (int j = -n; j <= n + 1; j++) {
					for (int k = -n; k <= n + 1; k++) {
						final VertexKey v = new VertexKey(x + i, y + j, z + k);
						if (!g.containsKey(v)) {
							v.v = getSmoothedDensity(v.x * s, v.y * s, v.z * s);
							g.put(v, v);
						}
					}
				}
			}
		}
		grid = g;
	}

	/** The sampled density, interpolated between the eight corners of the grid cell. */
	public double getValue(final double x, final double y, final double z) {
		final double s = smoothingLength / 4;
		final int ix = (int) Math.floor(x / s), iy = (int) Math.floor(y / s), iz = (int) Math.floor(z / s);
		final double tx = x / s - ix, ty = y / s - iy, tz = z / s - iz;
		double value = 0;
		for (int c = 0; c < 8; c++) {
			final VertexKey v = grid.get(new VertexKey(ix + (c & 1), iy + (c >> 1 & 1), iz + (c >> 2)));
			if (v != null) {
				value += v.v * ((c & 1) == 0 ? 1 - tx : tx) * ((c & 2) == 0 ? 1 - ty : ty) * ((c & 4) == 0 ? 1 - tz : tz);
			}
		}
		return value;
	}

	/** The sum of m W over the fluid particles. */
	public double getSmoothedDensity(final double x, final double y, final double z) {
		double d = 0;
		for (final Particle p : near(x, y, z)) {
			if (p.getSurface() == null) {
				final double dx = p.x - x, dy = p.y - y, dz = p.z - z, r2 = dx * dx + dy * dy + dz * dz;
				d += mass(p) * kernal().kernal(Math.sqrt(r2), r2);
			}
		}
		return d;
	}

	/** The gradient of getSmoothedDensity. */
	public double[] getGrad(final double x, final double y, final double z) {
		final double[] g = new double[3];
		for (final Particle p : near(x, y, z)) {
			final double dx = x - p.x, dy = y - p.y, dz = z - p.z, r2 = dx * dx + dy * dy + dz * dz;
			if (p.getSurface() == null && r2 > 0) {
				final double r = Math.sqrt(r2);
				final double f = mass(p) * kernal().dKernal(r, r2) / r;
				g[0] += f * dx;
				g[1] += f * dy;
				g[2] += f * dz;
			}
		}
		return g;
	}

	/** Pressure grows with the compression above the rest density; a stretched fluid has none. */
	@Override
	public double pressure(final double density, final double specificInternalEnergy) {
		return Math.max(0, speedOfSound * speedOfSound * (density - this.density));
	}

	@Override
	public double speedOfSound(final double density, final double specificInternalEnergy) {
		return speedOfSound;
	}

	/** The rate of change of p1's momentum due to p2: pressure, and viscosity as Morris et al. give it. */
	@Override
	public double[] force(final Particle p1, final Particle p2) {
		final double dx = p1.x - p2.x, dy = p1.y - p2.y, dz = p1.z - p2.z, r2 = dx * dx + dy * dy + dz * dz;
		if (r2 == 0) {
			return new double[3];
		}
		final double m = mass(p1) * mass(p2);
		final double dw = kernal().dKernal(Math.sqrt(r2), r2) / Math.sqrt(r2);
		final double p = -m * (p1.pressure / (p1.density * p1.density) + p2.pressure / (p2.density * p2.density)) * dw;
		final double v = m * viscosity * (p1.density + p2.density) / (p1.density * p2.density) * dw * r2
				/ (r2 + 0.01 * smoothingLength * smoothingLength);
		return new double[] { p * dx + v * (p1.vx - p2.vx), p * dy + v * (p1.vy - p2.vy), p * dz + v * (p1.vz - p2.vz) };
	}

	public double getH() {
		return smoothingLength;
	}

	public double getSmoothingLength() {
		return smoothingLength;
	}

	public void setSmoothingLength(final double smoothingLength) {
		this.smoothingLength = smoothingLength;
		kernal = null;
		invalidate();
	}

	public String getSmoothingLengthDesc() {
		return "Smoothing length h in m: particles interact within 2h; the fluid's particles lie about h apart.";
	}

	public double getDensity() {
		return density;
	}

	public void setDensity(final double density) {
		this.density = density;
	}

	public String getDensityDesc() {
		return "Rest density of the fluid in kg/m^3.";
	}

	public double getSpeedOfSound() {
		return speedOfSound;
	}

	public void setSpeedOfSound(final double speedOfSound) {
		this.speedOfSound = speedOfSound;
	}

	public String getSpeedOfSoundDesc() {
		return "Speed of sound in m/s: a faster one makes the fluid stiffer and the time steps shorter.";
	}

	public double getViscosity() {
		return viscosity;
	}

	public void setViscosity(final double viscosity) {
		this.viscosity = viscosity;
	}

	public String getViscosityDesc() {
		return "Kinematic viscosity in m^2/s.";
	}

	public double getGravity() {
		return gravity;
	}

	public void setGravity(final double gravity) {
		this.gravity = gravity;
	}

	public String getGravityDesc() {
		return "Gravity in m/s^2, pulling toward -z.";
	}

	public double getFrameRate() {
		return frameRate;
	}

	public void setFrameRate(final double frameRate) {
		this.frameRate = frameRate;
	}

	public String getFrameRateDesc() {
		return "Frames per second kept in the cache file.";
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(final String filePath) {
		this.filePath = filePath;
		try {
			if (file != null) file.close();
		} catch (final IOException e) {
			throw new UncheckedIOException(e);
		} finally {
			file = null;
		}
	}

	public String getFilePathDesc() {
		return "The cache file of the simulated frames.";
	}
}
