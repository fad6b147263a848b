package syvolia.sph.aoi;

import artofillusion.LayoutWindow;
import artofillusion.ModellingTool;
import artofillusion.math.CoordinateSystem;
import artofillusion.math.Vec3;

/**
 * The plug-in's start, named in extensions.xml: a Tools-menu command that adds a new fluid to the
 * scene at the origin.
 */
public class FluidTool implements ModellingTool {

    public String getName() {
        return "SPH Fluid";
    }

    public void commandSelected(LayoutWindow window) {
        window.addObject(new ImplicitFluid(), new CoordinateSystem(new Vec3(), Vec3.vz(), Vec3.vy()), "Fluid", null);
        window.updateImage();
    }
}
