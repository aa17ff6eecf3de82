/*
 * Reads annotation scale context data in three steps: the superclass's context data, a scale
 * handle that is resolved later, and then the entity-specific data handed to subclasses through
 * readEntityRelatedData. The type parameter C ties each subclass to the kind of entity data it
 * fills.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcAnnotationScaleContextData;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.AcScale;
import de.torrino.ac.db.context.AnnotationScaleContextData;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * The DWG object reader for an AnnotationScaleContextData.
 */

abstract class DwgAnnotationScaleContextDataReader<T extends AcAnnotationScaleContextData<T, C>, C extends AnnotationScaleContextData.EntityRelatedData<C>>
        extends DwgObjectContextDataReader<T, AnnotationScaleContextData<C>> {

    @Override
    protected void readContextData(@NotNull DwgReader reader, @NotNull ObjectReadInfo info, @NotNull AcHandledObject<?> object, @NotNull AnnotationScaleContextData<C> contextData) throws IOException {
        super.readContextData(reader, info, object, contextData);
        // The handle is resolved in a callback once the target exists; a target that is not an
        // AcScale shows a warning and leaves the scale unset.
        reader.readHandleAndAddResolver(object.getHandle().getValue(), (AcHandle handle) -> {
            final AcScale scale = handle.getObjectAs(AcScale.class);
            if (scale == null) {
                reader.showHandleReferenceWarning(handle, "SCALE");
            }
            else {
                contextData.setScale(scale);
            }
        });
        // The entity data follows the scale handle in the stream and is read into the object held
        // by contextData.
        readEntityRelatedData(reader, info, object, contextData.getEntityData());
    }

    /**
     * Implementations read into the given entity data object and must consume exactly the fields
     * of their entity kind.
     */
    protected abstract void readEntityRelatedData(@NotNull DwgReader reader, @NotNull ObjectReadInfo info, @NotNull AcHandledObject<?> object, @NotNull C entityData) throws IOException;

}
