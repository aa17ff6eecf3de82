/*
 * Abstract base for hatch-related context data that binds DXF reading and writing to the hatch
 * subclass name: groups are accepted inside that subclass or wherever the parent interface accepts
 * them, and writing emits just the subclass marker.
 */
package de.torrino.ac.db.context;

import de.torrino.ac.AcException;
import de.torrino.ac.db.AcFileObject;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;

/**
 * Hatch object context data.
 *
 * @param <T> the actual implementation type
 */
public abstract class HatchObjectContextData<T extends HatchObjectContextData<T>>
        implements AnnotationScaleContextData.EntityRelatedData<T> {
    
    public static final String AUTOCAD_CLASS_NAME = "AcDbHatchObjectContextData";
    
    @Override
    public boolean isInValidClass(@NotNull DxfReadState readState) {
        // Falls back to the interface's default check, so groups outside this subclass section can
        // still be accepted.
        return readState.isInAutocadClass(AUTOCAD_CLASS_NAME) || AnnotationScaleContextData.EntityRelatedData.super.isInValidClass(readState);
    }
    
    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        AcFileObject.writeSubclassMarker(writer, AUTOCAD_CLASS_NAME);
    }
}
