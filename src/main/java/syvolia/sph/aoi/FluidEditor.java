/*
 * Builds the fluid's modal dialog from top to bottom: the panel for the roles of the scene's
 * objects, one labelled number field per display or preview value, one check box per flag, and a
 * row of buttons. Every field and box is linked to updateFluid, which copies all nine values into
 * the fluid on any change, so the fluid matches the dialog at all times and nothing is applied on
 * closing. The buttons call methods by name on the dialog or on the fluid.
 */
package syvolia.sph.aoi;

import artofillusion.object.ObjectInfo;
import artofillusion.ui.EditingWindow;
import artofillusion.ui.ValueField;

import buoy.event.CommandEvent;
import buoy.event.ValueChangedEvent;
import buoy.widget.BButton;
import buoy.widget.BCheckBox;
import buoy.widget.BDialog;
import buoy.widget.BLabel;
import buoy.widget.ColumnContainer;
import buoy.widget.RowContainer;

import syvolia.sph.SPHSolver;
import syvolia.util.bean.gui.PropertyEditor;

/**
 * The fluid's modal editor: the roles of the scene's objects, the fluid's display and preview
 * settings, and the solver's settings. Each change is written to the fluid at once.
 */
public class FluidEditor extends BDialog {
    /**
     * The scene object's own fluid, cast from info.object, so the constructor throws
     * ClassCastException for any other kind of object.
     */
    private final ImplicitFluid fluid;
    private final SPHSolver solver;
    private final ColumnContainer content = new ColumnContainer();
    /**
     * Kept as fields so that updateFluid can read every control whenever any one of them changes.
     */
    private final ValueField cutoff, partsRatio, vScale, maxGradAdjustment, meshSize;
    private final BCheckBox showParts, showBounds, meshPreview, sampleGrid;

    /**
     * The dialog's layout follows the order of the field and checkBox calls, because each one adds
     * its widget to content as it is made. All of them must run before setContent and pack.
     */
    public FluidEditor(EditingWindow parent, ObjectInfo info, Runnable cb, SPHSolver solver) {
        super(parent.getFrame(), "Fluid: " + info.name, true);
        this.fluid = (ImplicitFluid) info.object;
        this.solver = solver;
        content.add(new ObjectManagerUI(parent.getScene(), parent, fluid));
        cutoff = field("Cutoff Density:", fluid.getCutoff());
        partsRatio = field("Parts Ratio:", fluid.getPartsRatio());
        vScale = field("Velocity Scale:", fluid.getVScale());
        maxGradAdjustment = field("Max Gradient Adjustment:", fluid.getMaxGradAdjustment());
        meshSize = field("Mesh Size:", fluid.getMeshSize());
        showParts = checkBox("Show Particles", fluid.isShowParts());
        showBounds = checkBox("Show Boundaries", fluid.isShowBounds());
        meshPreview = checkBox("Mesh Preview", fluid.isMeshPreview());
        sampleGrid = checkBox("Sample Grid", fluid.isSampleGrid());
        RowContainer buttons = new RowContainer();
        button(buttons, "Solver Properties", this, "editSolver");
        button(buttons, "Reset Simulation", fluid, "resetSimulation");
        button(buttons, "Recalculate Boundaries", fluid, "clearCach");
        // Closing only disposes the dialog, since each change has already reached the fluid.
        button(buttons, "Close", this, "dispose");
        content.add(buttons);
        setContent(content);
        pack();
    }

    private ValueField field(String label, double value) {
        ValueField f = new ValueField(value, 0);
        f.addEventLink(ValueChangedEvent.class, this, "updateFluid");
        RowContainer rc = new RowContainer();
        rc.add(new BLabel(label));
        rc.add(f);
        content.add(rc);
        return f;
    }

    private BCheckBox checkBox(String label, boolean state) {
        BCheckBox b = new BCheckBox(label, state);
        b.addEventLink(ValueChangedEvent.class, this, "updateFluid");
        content.add(b);
        return b;
    }

    /**
     * The method is found by its name on the target, so renaming resetSimulation, clearCach,
     * editSolver or dispose breaks its button.
     */
    private void button(RowContainer rc, String label, Object target, String method) {
        BButton b = new BButton(label);
        b.addEventLink(CommandEvent.class, target, method);
        rc.add(b);
    }

    /**
     * Writes every control, not only the one that changed. Reading all nine each time keeps the
     * fluid in step with the whole dialog after any single event.
     */
    private void updateFluid() {
        fluid.setCutoff(cutoff.getValue());
        fluid.setPartsRatio(partsRatio.getValue());
        fluid.setVScale(vScale.getValue());
        fluid.setMaxGradAdjustment(maxGradAdjustment.getValue());
        fluid.setMeshSize(meshSize.getValue());
        fluid.setShowParts(showParts.getState());
        fluid.setShowBounds(showBounds.getState());
        fluid.setMeshPreview(meshPreview.getState());
        fluid.setSampleGrid(sampleGrid.getState());
    }

    /**
     * Opens the bean editor on the solver. SPHSolverBeanInfo leaves time out of the properties
     * that introspection reports, so only the settings are listed.
     */
    private void editSolver() {
        PropertyEditor.showBeanEditorDialog(solver);
    }
}
