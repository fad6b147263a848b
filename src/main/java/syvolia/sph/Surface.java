/*
 * Serves as the base for particle surfaces. It holds a particle list that is not serialized, plus
 * stepping, internal-force and static flags, with static starting true. Its hook methods step,
 * genericForce, genericVBoundry and doInternalForces do nothing unless a subclass overrides them.
 */
package syvolia.sph;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class Surface implements Serializable {
	private static final long serialVersionUID = 5853111830997478186L;

	/**
	 * The no-argument constructor gives an empty ArrayList, while the list constructor stores
	 * whatever list it receives, including null.
	 */
	protected transient List<Particle> particles;
	private boolean isStepable;
	private boolean isInternalForces;
	private boolean isStatic = true;

	public Surface() {
		particles = new ArrayList<>();
	}

	public Surface(final List<Particle> list) {
		particles = list;
	}

	public final List<Particle> getParticles() {
		return particles;
	}

	public final void setParticles(final List<Particle> list) {
		particles = list;
	}

	public void step(final double dt) {

	}

	public void genericForce(final Particle s, final Particle other, final Kernal kernal) {

	}

	public void genericVBoundry(final Particle b, final Particle p, final Kernal kernal) {

	}

	public void doInternalForces() {
	}

	public boolean isInternalForces() {
		return isInternalForces;
	}

	public void setInternalForces(final boolean isInternal) {
		isInternalForces = isInternal;
	}

	public boolean isStepable() {
		return isStepable;
	}

	public void setStepable(final boolean isStepable) {
		this.isStepable = isStepable;
	}

	public double getParticleMass() {
		return -1; // -1 is a code for not setting particle mass.
	}

	public boolean isStatic() {
		return isStatic;
	}

	public void setStatic(final boolean isStatic) {
		this.isStatic = isStatic;
	}

}
