package syvolia.sph;

/**
 * Gives the momentum derivatives for one particle pair as an array.
 */
public interface PairwiseForce {
	/**
	 * Computes the derivative of the momentum for two particles in an SPH-type
	 * algorithm.
	 * 
	 * @param p1
	 * @param p2
	 * @return the momentum derivatives
	 */
	double[] force(Particle p1, Particle p2);

}
