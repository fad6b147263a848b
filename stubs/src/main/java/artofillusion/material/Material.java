/* Stand-in for the host's class (Art of Illusion), empty: only signatures use it. */
package artofillusion.material;

public class Material {
}
