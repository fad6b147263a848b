package syvolia.sph;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.List;

/**
 * A boundary surface that damps the normal velocity of nearby particles.
 */
public class ExternalSurface extends Surface {
	private static final long serialVersionUID = 6467474741211134151L;

	public ExternalSurface() {
		super();
	}

	public ExternalSurface(final List<Particle> part) {
		super(part);
	}

	/**
	 * Reads only the tag and version that writeToStream writes; the particle list stays null.
	 */
	public ExternalSurface(final DataInput in) throws IOException {
		super(null);
		final String s = in.readUTF();
		if (!s.equals("Surface")) {
			throw new StreamCorruptedException("Expexted UTF string \"Surface\" but found \"" + s + "\" instead.");
		}
		// format version, currently unused
		in.readInt();
	}

	public void writeToStream(final DataOutput out) throws IOException {
		out.writeUTF("Surface");
		out.writeInt(1);
	}

	@Override
	public final void genericVBoundry(final Particle b, final Particle p, final Kernal kernal) {
		final double dvx = p.vx - b.vx;
		final double dvy = p.vy - b.vy;
		final double dvz = p.vz - b.vz;

		// b's a components serve as the plane normal; dot is p's velocity relative to b along it.
		final double dot = dvx * b.ax + dvy * b.ay + dvz * b.az;
		final double cons = b.ax * b.x + b.ay * b.y + b.az * b.z;

		// d is p's signed distance from the plane through b, for a unit normal.
		double d = b.ax * p.x + b.ay * p.y + b.az * p.z - cons;

		if (d * dot > 0) {
			return; // moving away from the boundary
		}
		d = Math.abs(d);

		final double k = kernal.kernal(d, d * d);

		// we zero the normal component of velocity by multiplying by a zeroing
		// constant.

		final double dv = dot * k / kernal.kernal(0, 0);

		// Dividing by kernal(0,0) gives a weight of 1 at d = 0, so a particle on the plane loses
		// all of its relative normal velocity. The weight falls to 0 at the kernel radius.
		p.vx -= dv * b.ax;
		p.vy -= dv * b.ay;
		p.vz -= dv * b.az;
	}

	@Override
	public void step(final double dt) {

	}
}
