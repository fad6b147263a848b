package syvolia.sph;

/**
 * Both methods take density in kg/m^3 and specific internal energy in J/kg, so one state pair
 * gives both pressure and sound speed.
 */
public interface EquationOfState {
	/**
	 * Relates an element's density with its pressure and specific internal
	 * energy
	 *
	 * @param density
	 *            The density in kg /m^3 of the element
	 * @param specificInternalEnergy
	 *            The specific internal energy in J/kg of the element
	 * @return The pressure of the element, units of Pa
	 */
	double pressure(double density, double specificInternalEnergy);

	/**
	 * Gives the sound speed of a particle as a function of density and specific
	 * internal energy
	 *
	 * @param density
	 *            The particle's density
	 * @param specificInternalEnergy
	 *            The particle's specific internal energy
	 * @return The particle's speed of sound.
	 */
	double speedOfSound(double density, double specificInternalEnergy);
}
