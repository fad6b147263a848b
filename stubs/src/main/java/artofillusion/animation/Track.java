/* Stand-in for the host's class (Art of Illusion): moves an object as the scene's time changes. */
package artofillusion.animation;

public abstract class Track {
  public abstract void apply(double time);
}
