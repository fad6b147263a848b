/* Stand-in for the host's interface (Art of Illusion), empty: only signatures use it. */
package artofillusion.animation;

public interface Keyframe {
}
