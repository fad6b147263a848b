/*
 * Provides the property panels for each surface kind. Each panel is a buoy widget that starts
 * disabled until setObject binds it to an object. Binding keeps the given surface if it has the
 * panel's class, otherwise creates a new one, copies its values into the widgets, and enables the
 * panel. Widget change events then write the edited values straight back into that bound surface
 * through updateSurface. WidgetFactory maps EMITTER, BOUNDRY and SOFT to their editors and every
 * other type to Default, whose getSurface returns null.
 */
package syvolia.sph.aoi;

import artofillusion.object.ObjectInfo;
import artofillusion.ui.UIUtilities;
import artofillusion.ui.ValueField;

import buoy.event.ValueChangedEvent;
import buoy.widget.BCheckBox;
import buoy.widget.BLabel;
import buoy.widget.BSeparator;
import buoy.widget.ColumnContainer;
import buoy.widget.RowContainer;

import syvolia.sph.EmitterSurface;
import syvolia.sph.ExternalSurface;
import syvolia.sph.SoftbodySurface;
import syvolia.sph.Surface;

public interface SurfaceEditor<S extends Surface> {

  public void setObject(ObjectInfo oi, Surface s);
  
  public S getSurface();
  
  public SurfaceType getSurfaceType();
  
  /**
   * Panel for EmitterSurface: a negative flag, three factor fields and a static flag.
   */
  class EmitterEditor extends ColumnContainer implements SurfaceEditor<EmitterSurface> {
    private EmitterSurface surface;
    private ObjectInfo info;
    
    //Widgets
    private BCheckBox negativeEmitter;
    private ValueField normalFactor;
    private ValueField velocityFactor;
    private ValueField densityFactor;
    private BCheckBox isStatic;
    
    public EmitterEditor(){
      add(new BLabel("Emitter Properties"));
      add(new BSeparator());
      negativeEmitter = new BCheckBox("Negative Emitter ", false);
      negativeEmitter.addEventLink(ValueChangedEvent.class, this, "checkBoxChanged");
      add(negativeEmitter);
      add(new BSeparator());
      normalFactor = new ValueField(0.000f, 0);
      normalFactor.addEventLink(ValueChangedEvent.class, this, "updateSurface");
      RowContainer rc = new RowContainer();
      rc.add(new BLabel("Normal Factor:"));
      rc.add(normalFactor);
      add(rc);
      velocityFactor = new ValueField(0.000f, 0);
      velocityFactor.addEventLink(ValueChangedEvent.class, this, "updateSurface");
      rc = new RowContainer();
      rc.add(new BLabel("velocity Factor:"));
      rc.add(velocityFactor);
      add(rc);
      densityFactor = new ValueField(1.0f, 3);
      densityFactor.addEventLink(ValueChangedEvent.class, this, "updateSurface");
      rc = new RowContainer();
      rc.add(new BLabel("density Factor:"));
      rc.add(densityFactor);
      add(rc);
      isStatic = new BCheckBox("is Static ", true);
      isStatic.addEventLink(ValueChangedEvent.class, this, "updateSurface");
      add(isStatic);
      
      // Runs while surface is still null, so this call returns at its guard and changes nothing.
      checkBoxChanged();
      UIUtilities.setEnabled(this, false);
    }
    /**
     * The guard drops field events that arrive before setObject has bound a surface.
     */
    private void updateSurface(){
      if(surface == null)
        return;
      surface.setDensityRegenFactor(densityFactor.getValue());
      surface.setNormalFactor(normalFactor.getValue());
      surface.setVelocityFactor(velocityFactor.getValue());
      surface.setStatic(isStatic.getState());
    }
    private void checkBoxChanged(){
      if(surface == null)
        return;
      surface.setNegative(negativeEmitter.getState());
      // A negative emitter disables only the three factor fields; isStatic stays editable.
      if(negativeEmitter.getState()){
        normalFactor.setEnabled(false);
        densityFactor.setEnabled(false);
        velocityFactor.setEnabled(false);
      }else{
        normalFactor.setEnabled(true);
        densityFactor.setEnabled(true);
        velocityFactor.setEnabled(true);
      }
    }

    public EmitterSurface getSurface() {
      return surface;
    }
    public void setObject(ObjectInfo oi, Surface s) {
      System.out.println("Setting Surface on Editor:"+s);
      // A null surface, or one of another kind left from a previous type, is replaced by a new
      // EmitterSurface.
      if(s != null && s instanceof EmitterSurface)
        this.surface = (EmitterSurface) s;
      else
        this.surface = new EmitterSurface();
      this.info = oi;
      

      normalFactor.setValue(surface.getNormalFactor());
      velocityFactor.setValue(surface.getVelocityFactor());
      densityFactor.setValue(surface.getDensityRegenFactor());
      negativeEmitter.setState(surface.isNegative());
      isStatic.setState(surface.isStatic());
      // Enabling the whole panel first and then calling checkBoxChanged is what greys the factor
      // fields again for negative emitters; the reverse order would leave them enabled.
      UIUtilities.setEnabled(this, true);
      this.checkBoxChanged();
    }
    public SurfaceType getSurfaceType() {
      return SurfaceType.EMITTER;
    }
  }
  
  /**
   * Panel for ExternalSurface, exposing only its static flag.
   */
  class ExternalEditor extends ColumnContainer implements SurfaceEditor<ExternalSurface>{
    private ExternalSurface surface;
    private BCheckBox isStatic;
    
    public ExternalEditor(){
      
      add(new BLabel("Boundry Properties"));
      
      isStatic = new BCheckBox("is static:", true);
      isStatic.addEventLink(ValueChangedEvent.class, this, "updateSurface");
      add(isStatic);
      
      UIUtilities.setEnabled(this, false);
    }

    public ExternalSurface getSurface() {
      return surface;
    }
    /**
     * Relies on setObject having bound a surface first; the panel stays disabled until then.
     */
    private void updateSurface(){
      surface.setStatic(isStatic.getState());
    }

    public void setObject(ObjectInfo oi, Surface s) {
      // Keeps a matching ExternalSurface, otherwise starts from a new one.
      if(s != null && s instanceof ExternalSurface)
        this.surface = (ExternalSurface) s;
      else
        this.surface = new ExternalSurface();
      isStatic.setState(surface.isStatic());
      
      UIUtilities.setEnabled(this, true);
    }

    public SurfaceType getSurfaceType() {
      return SurfaceType.BOUNDRY;
    }
  }
  
  /**
   * Panel for SoftbodySurface: damping, spring constant, boundary force and particle mass.
   */
  class SoftbodyEditor extends ColumnContainer implements SurfaceEditor<SoftbodySurface>{
    private ValueField damping;
    private ValueField springK;
    private ValueField boundryF;
    private ValueField mass;
    private SoftbodySurface surface;
    
    public SoftbodyEditor(){
      add(new BLabel("SoftBody Properties"));
      add(new BSeparator());
      damping = new ValueField(0.0f, 1);
      damping.addEventLink(ValueChangedEvent.class, this, "updateSurface");
      RowContainer rc = new RowContainer();
      rc.add(new BLabel("Damping:"));
      rc.add(damping);
      add(rc);
      springK= new ValueField(0.0f, 1);
      springK.addEventLink(ValueChangedEvent.class, this, "updateSurface");
      rc = new RowContainer();
      rc.add(new BLabel("Spring Constant:"));
      rc.add(springK);
      add(rc);
      boundryF = new ValueField(0.0f, 1);
      boundryF.addEventLink(ValueChangedEvent.class, this, "updateSurface");
      rc = new RowContainer();
      rc.add(new BLabel("Boundry Force *:"));
      rc.add(boundryF);
      add(rc);
      mass = new ValueField(0.0f, 1);
      mass.addEventLink(ValueChangedEvent.class, this, "updateSurface");
      rc = new RowContainer();
      rc.add(new BLabel("Particle Mass:"));
      rc.add(mass);
      add(rc);
      
      UIUtilities.setEnabled(this, false);
    }
    public SoftbodySurface getSurface() {
      return surface;
    }
    /**
     * Copies all four fields on any single change, so the surface always mirrors the whole panel.
     * It needs a surface bound by setObject first.
     */
    private void updateSurface(){
      surface.setDamping(damping.getValue());
      surface.setSpringConstant(springK.getValue());
      surface.setBoundryForceK(boundryF.getValue());
      surface.setParticleMass(mass.getValue());
    }
    public void setObject(ObjectInfo oi, Surface s) {
      if(s != null && s instanceof SoftbodySurface)
        this.surface = (SoftbodySurface) s;
      else
        this.surface = new SoftbodySurface();
      
      // Loads the surface's current values into the fields so the panel shows the bound object's
      // settings.
      boundryF.setValue(surface.getBoundryForceK());
      springK.setValue(surface.getSpringConstant());
      damping.setValue(surface.getDamping());
      mass.setValue(surface.getParticleMass());
      
      UIUtilities.setEnabled(this, true);
    }
    public SurfaceType getSurfaceType() {
      return SurfaceType.SOFT;
    }
  }
  class WidgetFactory {
    /**
     * Types without a case here (NONE, PARTICLE, FLUID, RIGID, EFFECTOR) fall through to Default.
     */
    public static SurfaceEditor createSurfaceEditor(SurfaceType t){
      switch (t) {
        case EMITTER:
          return new EmitterEditor();
        case BOUNDRY:
          return new ExternalEditor();
        case SOFT:
          return new SoftbodyEditor();
      }
      return new Default();
    }
  }
  /**
   * Placeholder shown for types with no real editor; it is only a disabled label until bound.
   */
  class Default extends BLabel implements SurfaceEditor<Surface>{
    private Surface s; 
    
    public Default(){
      super("Just none. Or perhaps a non implemented Option");
      this.setEnabled(false);
    }

    /**
     * Returning null makes ObjectManagerUI remove the object's map entry rather than store a
     * surface.
     */
    public Surface getSurface() {
      return null;
    }

    /**
     * Keeps the passed surface but never hands it back, since getSurface returns null.
     */
    public void setObject(ObjectInfo oi, Surface s) {
      this.s = s;
      this.setEnabled(true);
    }

    @Override
    public SurfaceType getSurfaceType() {
      return SurfaceType.NONE;
    }
  }
}
