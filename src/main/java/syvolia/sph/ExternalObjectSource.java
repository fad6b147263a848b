package syvolia.sph;

import java.util.List;

/**
 * getParticalBounds returns six values, min then max for X, Y and Z. getSurfaces may not contain
 * nulls. updateSurfaces runs once per object each iteration.
 */
public interface ExternalObjectSource {
	/**
	 * Returs all surfaces for these objects. Called once for each external object.
	 * 
	 * @return All the surfaces for the given object. Must not contain any null elements.
	 */
	List<Surface> getSurfaces();

	/**
	 * Informes this object tracker the the objects have changed since the last search
	 * for the objects.
	 * 
	 * @return true if the objects have changed, else false.
	 */
	boolean isChanged();

	/**
	 * Gets the bounding rectangular area for this object.
	 * 
	 * @return an array in the form: { minX, maxX, minY, maxY, minZ, maxZ }
	 */
	double[] getParticalBounds();

	/**
	 * Update the current surfaces. Called once for each object every iteration. It
	 * should do its best to reuse particles that already exist for this object.
	 * particles can be added or removed but should not be discremented in velocity
	 * or otherwise displaced.
	 * 
	 * @param time
	 *            the current time
	 * @param dt
	 *            the duration of this iteration
	 */
	void updateSurfaces(double time, double dt);

}
