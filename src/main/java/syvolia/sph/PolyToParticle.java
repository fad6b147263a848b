/*
 * Declares an empty public class with no members of its own.
 */
package syvolia.sph;

public class PolyToParticle {
}
