/*
 * Ties a planar surface to its own plane primitive and reports one fixed tag for every file
 * version; reading and writing come from the inherited surface handling.
 */
package de.torrino.acis.entities;

import de.torrino.acis.entities.primitives.surfaces.AcisPlanePrimitive;
import de.torrino.annotation.NotNull;

/**
 * The definition of a planar ACIS surface.
 *
 * @see AcisSurface
 */
public class AcisPlane extends AcisSurface<AcisPlanePrimitive> {
    public static final String TAG_NAME = combineClass("plane", "surface");

    public AcisPlane() {
        // Each plane gets its own new primitive when it is constructed.
        super(new AcisPlanePrimitive());
    }

    @Override
    @NotNull
    public String getTag(int fileVersion) {
        return TAG_NAME;
    }

    @Override
    public void accept(@NotNull AcisEntityVisitor visitor) {
        visitor.visit(this);
    }
}
