/*
 * Lists the surface kinds an object can take; each constant's isValuid decides whether that kind
 * is offered for a given object. getSurfaceType maps a Surface instance back to its constant. The
 * declaration order matters because values() fixes the combo order, and NONE's editor lands at
 * overlay index 0.
 */
package syvolia.sph.aoi;

import artofillusion.object.ObjectInfo;

import syvolia.sph.EmitterSurface;
import syvolia.sph.ExternalSurface;
import syvolia.sph.SoftbodySurface;
import syvolia.sph.Surface;

public enum SurfaceType {

  NONE{
    public boolean isValuid(ObjectInfo oi){
      return true;
    }
  }, 
  EMITTER{ 
    public boolean isValuid(ObjectInfo oi){
      // A zero result from canConvertToTriangleMesh counts as not convertible; the mesh-based
      // kinds require conversion.
      if(oi.object.canConvertToTriangleMesh() == 0)
        return false;
      return true;
    }
  }, 
  BOUNDRY{ 
    public boolean isValuid(ObjectInfo oi){
      if(oi.object.canConvertToTriangleMesh() == 0)
        return false;
      return true;
    }
  },
  /**
   * Always false, so this kind is never offered in the combo.
   */
  PARTICLE{ 
    public boolean isValuid(ObjectInfo oi){
      return false;
    }
  },
  FLUID {
    public boolean isValuid(ObjectInfo oi){
      // Besides converting to a mesh, a fluid source must be a closed object.
      if(oi.object.canConvertToTriangleMesh() == 0 || !oi.object.isClosed())
        return false;
      return true;
    }
  },
  SOFT{ 
    public boolean isValuid(ObjectInfo oi){
      if(oi.object.canConvertToTriangleMesh() == 0)
        return false;
      return true;
    }
  },
  RIGID{ 
    public boolean isValuid(ObjectInfo oi){
      return false;
    }
  }, 
  EFFECTOR{
    public boolean isValuid(ObjectInfo oi){
      if(oi.object.canConvertToTriangleMesh() == 0)
        return false;
      return true;
    }
  };
  
  public abstract boolean isValuid(ObjectInfo oi);
  
  /**
   * The first matching instanceof wins. A null surface, or any unmatched class, gives NONE.
   */
  public static SurfaceType getSurfaceType(Surface s) {
    if(s instanceof SoftbodySurface)
      return SurfaceType.SOFT;
    if(s instanceof ExternalSurface)
      return SurfaceType.BOUNDRY;
    if(s instanceof EmitterSurface)
      return SurfaceType.EMITTER;
    return SurfaceType.NONE;
  }
}
