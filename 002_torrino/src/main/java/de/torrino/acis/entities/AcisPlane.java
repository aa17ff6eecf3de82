/*
 * Binds the generic surface entity to a plane primitive created fresh for each instance, and
 * supplies the plane's tag and visitor dispatch.
 */
package de.torrino.acis.entities;

import de.torrino.acis.AcisFile;
import de.torrino.acis.entities.primitives.surfaces.AcisPlanePrimitive;
import de.torrino.annotation.NotNull;

/**
 * ACIS plane surface.
 *
 */
public class AcisPlane extends AcisSurface<AcisPlanePrimitive> {

    public static final String TAG_NAME = combineClass("plane", "surface");

    public AcisPlane(@NotNull AcisFile file) {
        super(file, new AcisPlanePrimitive());
    }

    @NotNull
    @Override
    public String getTag(int flags) {
        return TAG_NAME;
    }

    @Override
    public void accept(@NotNull AcisEntityVisitor visitor) {
        visitor.visit(this);
    }

}
