/*
 * Evaluates a cubic spline smoothing kernal and its radial derivatives over a support radius R,
 * with h = R/2 and q = r/h. Each method branches on q below 1, q up to 2, and zero beyond, using
 * the norm and invH that setR derives from R.
 */
package syvolia.sph;

/**
 * Cubic spline smoothing kernal.
 *
 */
public final class DefaultKernal implements Kernal {
	private double norm = 1;
	private double invH = 0.5;
	private double R = 1;

	@Override
	public double dKernal(final double r, final double r2) {
		final double q = r * invH;
		final double s1 = 2 - q;
		final double s2 = 1 - q;
		if (q < 1) {
			return norm * 3 * (4 * s2 * s2 - s1 * s1) * invH;
		} else if (q < 2) {
			return -norm * 3 * (s1 * s1) * invH;
		} else {
			return 0;
		}
	}

	@Override
	public double getR() {
		return R;
	}

	@Override
	public double kernal(final double r, final double r2) {
		final double q = r * invH;
		final double s1 = 2 - q;
		final double s2 = 1 - q;
		if (q < 1) {
			return norm * (s1 * s1 * s1 - 4 * s2 * s2 * s2);
		} else if (q <= 2) {
			return norm * (s1 * s1 * s1);
		} else {
			return 0;
		}
	}

	@Override
	public double nablaKernal(final double r, final double r2) {
		final double q = r * invH;
		final double s1 = 2 - q;
		final double s2 = 1 - q;
		if (q < 1) {
			return norm * 6 * ((s1 - 4 * s2) * invH + (4 * s2 * s2 - s1 * s1) / r) * invH;
		} else if (q < 2) {
			return norm * 6 * (s1 * invH - (s1 * s1) / r) * invH;
		} else {
			return 0;
		}
	}

	/**
	 * With R = 2: h = 1, invH = 1 and norm = 1/(4π), so kernal(0) = norm·(8 − 4) = 1/π. Until setR
	 * runs, norm and invH keep their initial values.
	 */
	@Override
	public void setR(final double r) {
		R = r;
		final double h = R / 2;
		norm = 1 / (h * h * h * 4 * Math.PI);
		invH = 1 / h;
	}

}
