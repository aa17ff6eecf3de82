/*
 * Base for object context data tied to one annotation scale, holding a reference to an AcScale
 * object of the drawing. DXF reading fills the scale from group 340, but only while the reader is
 * inside this class's subclass section. The reference is resolved at once when the handle is
 * already known, or deferred through a handle resolver otherwise. A deep copy points the reference
 * at the counterpart of the source's scale through a clone listener. Writing emits the subclass
 * marker followed by the scale handle.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;

/**
 * Annotation scale context data.
 *
 */
public abstract class AcAnnotationScaleContextData<T extends AcAnnotationScaleContextData<T>> extends AcObjectContextData<T> {

    /** The AutoCAD class name. */
    public static final String AUTOCAD_CLASS_NAME = "AcDbAnnotScaleObjectContextData";
    /** The dxf record name. */
    public static final String DXF_RECORD_NAME = "ACDB_ANNOTSCALEOBJECTCONTEXTDATA_CLASS";

    private AcScale scale;

    AcAnnotationScaleContextData(@NotNull Drawing drawing) {
        super(drawing);
    }

    /**
     * Creates a new {@link AcAnnotationScaleContextData}.
     *
     * @param scale the scale
     */
    protected AcAnnotationScaleContextData(@NotNull AcScale scale) {
        super(scale.getDrawing());
        this.scale = scale;
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext cloneContext) {
        super.deepCopyFrom(source, cloneContext);
        AcAnnotationScaleContextData aSource = (AcAnnotationScaleContextData) source;
        // Copies made through create(drawing) start without a scale; this listener receives the
        // old and new handle of the source's scale and points the copy at the new one.
        cloneContext.addCloneListener(aSource.scale.getHandle(), CloneContext.CloneCreation.SharedCreate, (oldHandle, newHandle) -> scale = newHandle.getObjectAs(AcScale.class));
        cloneContext.addFinishedCloningListener(aSource.scale.getHandle(), (oldHandle, newHandle, context2) -> {
            if (scale == null) {
            }
        });
    }

    /**
     * Gets the scale.
     *
     * @return the scale
     */
    public AcScale getScale() {
        return scale;
    }

    @Override
    public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState readState) {
        switch (groupCode) {
            case 340:
                // Group 340 is claimed only inside the AcDbAnnotScaleObjectContextData section; a
                // 340 seen anywhere else goes to the superclass handling.
                if (AUTOCAD_CLASS_NAME.equals(readState.getCurrentAutocadClass())) {
                    long handle = AcHandle.parseHandle(value);
                    // A zero handle leaves the scale unchanged, but the group is still reported as
                    // consumed.
                    if (handle != 0) {
                        AcHandle h = readState.getHandle(handle);
                        if (h != null) {
                            scale = h.getObjectAs(AcScale.class);
                        } else {
                            // Forward reference: the scale has not been read yet, so the
                            // assignment waits until the reader resolves that handle.
                            readState.addHandleResolver(handle, (hh) -> scale = hh.getObjectAs(AcScale.class));
                        }
                    }
                    return true;
                }
                break;
        }
        return super.setGroup(groupCode, value, readState);
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        super.write(writer);
        writeSubclassMarker(writer, AUTOCAD_CLASS_NAME);

        // Written right after the subclass marker, matching the group that setGroup reads.
        writer.writeHandle(340, scale);
    }
}
