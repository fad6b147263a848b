/*
 * Builds a two-part panel: a scrolling list of scene object names on the left and, in an etched
 * box on the right, a combo of surface types above an overlay that holds one editor per type.
 * Picking a name resolves the object, refills the combo with the types whose isValuid accepts it,
 * preselects the type of any surface already mapped to it, then runs updateSurfaceType. That step
 * binds the chosen editor to the object and writes the editor's surface back into the map from
 * imp.getObjectPropertieGUI(), or removes the entry. It then shows that editor and passes the map
 * to imp.addSurfacesUI.
 */
package syvolia.sph.aoi;

import artofillusion.Scene;
import artofillusion.object.ObjectInfo;
import artofillusion.ui.EditingWindow;
import artofillusion.ui.UIUtilities;

import buoy.event.SelectionChangedEvent;
import buoy.event.ValueChangedEvent;
import buoy.widget.BComboBox;
import buoy.widget.BLabel;
import buoy.widget.BList;
import buoy.widget.BOutline;
import buoy.widget.ColumnContainer;
import buoy.widget.OverlayContainer;
import buoy.widget.RowContainer;
import buoy.widget.Widget;

import syvolia.sph.Surface;

import java.awt.Color;
import java.util.EnumMap;
import java.util.Map;

public class ObjectManagerUI extends RowContainer {
  
  private Scene scene;
  private BList objects;
  private BLabel label = new BLabel("Cows are way too cool");
  private BComboBox objectTypes = new BComboBox(SurfaceType.values());
  
  private OverlayContainer editorPane;
  /**
   * Keyed by scene object; an object with no entry has no surface assigned.
   */
  private Map<ObjectInfo, Surface> surfaces;
  /**
   * Filled once by createSurfaceEditors, so every SurfaceType constant has an editor and the
   * lookup in updateSurfaceType never returns null.
   */
  private Map<SurfaceType, SurfaceEditor> editors = new EnumMap<SurfaceType, SurfaceEditor>(SurfaceType.class);
  private ImplicitFluid imp;
  /**
   * Set by updateObjectSelection before it calls updateSurfaceType, which reads it as the key into
   * surfaces.
   */
  private ObjectInfo currentObject;
  
  public ObjectManagerUI(Scene s, EditingWindow parent, ImplicitFluid imp) {
    this.scene = s;
    this.imp = imp;
    objects = new BList();
    
    //iterate all objects
    for(int i = 0; i < scene.getNumObjects(); i++){
      ObjectInfo oi = scene.getObject(i);
      objects.add(oi.name);
    }
    
    objects.setBackground(Color.WHITE);
    ColumnContainer cc = new ColumnContainer();
    add(UIUtilities.createScrollingList(objects));
    add(BOutline.createEtchedBorder(cc, true));
    cc.add(objectTypes);
    // The overlay must exist before the combo's listener can ask it to switch editors.
    editorPane = createSurfaceEditors();
    cc.add(editorPane);
    
    objects.addEventLink(SelectionChangedEvent.class, this, "updateObjectSelection");
    objectTypes.addEventLink(ValueChangedEvent.class, this, "updateSurfaceType");
    
    surfaces = imp.getObjectPropertieGUI();
  }
  private void updateObjectSelection(){
    System.out.println("UPDATING Selection");
    String objectName = (String) objects.getSelectedValue();
    label.setText(objectName);
    currentObject = scene.getObject(objectName);
    // NONE accepts every object, so the combo always keeps at least one entry after this refill.
    objectTypes.removeAll();
    for(SurfaceType st : SurfaceType.values()){
      if(st.isValuid(currentObject))
        objectTypes.add(st);
    }
    // Without a stored surface, the combo keeps whatever selection it has after the refill.
    Surface surface = surfaces.get(currentObject);
    if(surface != null)
      objectTypes.setSelectedValue(SurfaceType.getSurfaceType(surface));
    updateSurfaceType();
  }
  private void updateSurfaceType(){
    System.out.println("UPDATING Type");
    SurfaceType t = (SurfaceType) objectTypes.getSelectedValue();
    SurfaceEditor e = editors.get(t);
    //Surface may be null, and then a new one is created in SurfaceEditor.
    Surface surface = surfaces.get(currentObject); 
    // A typed editor adopts the stored surface only when it matches its own class. Otherwise it
    // creates a fresh one, so switching an object from EMITTER to SOFT replaces its EmitterSurface
    // in the map.
    e.setObject(currentObject, surface);
    // Default editors (NONE and the types without an editor of their own) return null from
    // getSurface; the entry is dropped instead of storing that.
    if(e.getSurface() == null){
      surfaces.remove(currentObject);
    }else{
      surfaces.put(currentObject, e.getSurface());
    }
    // The cast holds because the factory returns only ColumnContainer or BLabel subclasses.
    editorPane.setVisibleChild( (Widget) e);
    layoutChildren();
    imp.addSurfacesUI(surfaces);
    
  }
  private OverlayContainer createSurfaceEditors(){
    OverlayContainer oc = new OverlayContainer();
    for(SurfaceType t : SurfaceType.values()){
      SurfaceEditor se = SurfaceEditor.WidgetFactory.createSurfaceEditor(t);
      editors.put(t, se);
      oc.add((Widget) se);
    }
    // Index 0 is the editor for NONE, because values() lists NONE first.
    oc.setVisibleChild(0);
    return oc;
  }
}
