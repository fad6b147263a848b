/*
 * Uses an integer x, y, z triple as a hash key. hashCode returns the cached hash, which rehash
 * must refresh after any coordinate changes. Meanwhile equals and compareTo read the coordinates
 * directly, ordering by x, then y, then z.
 */
package syvolia.sph;

/**
 * A hash key
 */
class Key implements Comparable {
	int x, y, z, hash;

	void rehash() {
		hash = x ^ (y >>> 17) + y ^ (x << 15) + z ^ (y << 27) + (z << 23) ^ z >> 11;
	}

	@Override
	public int compareTo(final Object other) {
		final Key k = (Key) other;
		if (x > k.x)
			return 1;
		if (x < k.x)
			return -1;
		if (y > k.y)
			return 1;
		if (y < k.y)
			return -1;
		if (z > k.z)
			return 1;
		if (z < k.z)
			return -1;
		return 0;
	}

	@Override
	public int hashCode() {
		return hash;
	}

	@Override
	public boolean equals(final Object obj) {
		final Key k = (Key) obj;
		if (k.x == x && k.y == y && k.z == z)
			return true;
		return false;
	}

	@Override
	public String toString() {
		return "Key[" + x + "," + y + "," + z + "]";
	}

}
