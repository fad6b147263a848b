/*
 * Checks a kernal of radius 2 against central differences with step 1e-4 at four distances inside
 * the radius. dKernal is compared with the first difference, nablaKernal with the radial
 * Laplacian, and the kernal must be zero just past its radius.
 */
package syvolia.sph;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DefaultKernalTest {
  @Test
  public void derivativesMatchFiniteDifferencesOfTheKernal() {
    DefaultKernal k = new DefaultKernal();
    k.setR(2);
    double e = 1e-4;
    for (double r : new double[] {0.2, 0.7, 1.3, 1.8}) {
      double w = k.kernal(r, r * r), wp = k.kernal(r + e, 0), wm = k.kernal(r - e, 0);
      assertEquals((wp - wm) / (2 * e), k.dKernal(r, r * r), 1e-6);
      // the Laplacian of a radial function: W'' + 2 W' / r
      double laplacian = (wp - 2 * w + wm) / (e * e) + 2 * (wp - wm) / (2 * e) / r;
      assertEquals(laplacian, k.nablaKernal(r, r * r), 1e-4);
    }
    assertEquals(0, k.kernal(2.1, 2.1 * 2.1), 0);
  }
}
