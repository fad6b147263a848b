/*
 * Adds a velocity factor, a normal factor, a density regeneration factor and a negative flag to a
 * Surface, and reads or writes the three factors as a tagged binary record. Stepping does nothing
 * here, and no logic in this class reads the factors.
 */
package syvolia.sph;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.List;

/**
 * A surface used for inflows and outflows.
 */
public class EmitterSurface extends Surface {
	private static final long serialVersionUID = -8918328387352643383L;

	private double velocityFactor;
	private double normalFactor;
	/**
	 * Only the no-argument constructor keeps this default; the other constructors overwrite it.
	 */
	private double densityRegenFactor = 0.25;
	/**
	 * No constructor sets this flag, and the stream format does not store it.
	 */
	private boolean isNegative;

	public EmitterSurface() {
		super();
	}

	public EmitterSurface(final double velocityFactor, final double normalFactor, final double densityRegenFactor,
			final List<Particle> part) {
		super(part);
		this.velocityFactor = velocityFactor;
		this.normalFactor = normalFactor;
		this.densityRegenFactor = densityRegenFactor;
	}

	/**
	 * Expects exactly the layout writeToStream produces: the UTF tag "Surface", an int version,
	 * then velocity, normal and density regeneration factors. The particle list is left null, and
	 * a wrong tag throws StreamCorruptedException.
	 */
	public EmitterSurface(final DataInput in) throws IOException {
		super(null);
		final String s = in.readUTF();
		if (!s.equals("Surface")) {
			throw new StreamCorruptedException("Expexted UTF string \"Surface\" but found \"" + s + "\" instead.");
		}
		// format version, currently unused
		in.readInt();
		velocityFactor = in.readDouble();
		normalFactor = in.readDouble();
		densityRegenFactor = in.readDouble();
	}

	/**
	 * The field order here must match the reading constructor.
	 */
	public void writeToStream(final DataOutput out) throws IOException {
		out.writeUTF("Surface");
		out.writeInt(1);
		out.writeDouble(velocityFactor);
		out.writeDouble(normalFactor);
		out.writeDouble(densityRegenFactor);
	}

	public double getDensityRegenFactor() {
		return densityRegenFactor;
	}

	public double getNormalFactor() {
		return normalFactor;
	}

	public double getVelocityFactor() {
		return velocityFactor;
	}

	public void setNormalFactor(final double normalFactor) {
		this.normalFactor = normalFactor;
	}

	public void setVelocityFactor(final double velocityFactor) {
		this.velocityFactor = velocityFactor;
	}

	public void setDensityRegenFactor(final double densityRegenFactor) {
		this.densityRegenFactor = densityRegenFactor;
	}

	@Override
	public void step(final double dt) {

	}

	public boolean isNegative() {
		return isNegative;
	}

	public void setNegative(final boolean isNegative) {
		this.isNegative = isNegative;
	}

}
