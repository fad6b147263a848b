/*
 * Extends Key with an extra double v. Both coordinate constructors call rehash, so the hash
 * matches x, y and z.
 */
package syvolia.sph;

/**
 * A hashed vertex
 */
class VertexKey extends Key {
	double v;

	VertexKey() {
	}

	VertexKey(final int x, final int y, final int z) {
		this.x = x;
		this.y = y;
		this.z = z;
		rehash();
	}

	VertexKey(final Key k) {
		x = k.x;
		y = k.y;
		z = k.z;
		rehash();
	}

	@Override
	public String toString() {
		return "VertPoint(" + x + "," + y + "," + z + "|" + v + ")";
	}
}
