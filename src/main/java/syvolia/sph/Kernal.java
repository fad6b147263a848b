/*
 * Declares a smoothing kernal with a settable radius, its value and two derivative forms.
 */
package syvolia.sph;

public interface Kernal {
	void setR(double r);

	double getR();

	double kernal(double r, double r2);

	double dKernal(double r, double r2);

	double nablaKernal(double r, double r2);

}
