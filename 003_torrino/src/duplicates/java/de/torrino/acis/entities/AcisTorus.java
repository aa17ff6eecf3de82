/*
 * Binds the surface entity to a torus primitive and uses a tag that combines "torus" with the
 * generic surface tag.
 */
package de.torrino.acis.entities;

import de.torrino.acis.entities.primitives.surfaces.AcisTorusPrimitive;
import de.torrino.annotation.NotNull;

/**
 * A torus surface
 */
public class AcisTorus extends AcisSurface<AcisTorusPrimitive> {
    public static final String TAG_NAME = combineClass("torus", AcisSurface.TAG_NAME);

    public AcisTorus() {
        // Each torus gets its own new primitive, which readOwnDataFrom fills in place.
        super(new AcisTorusPrimitive());
    }

    @NotNull
    @Override
    public String getTag(final int fileVersion) {
        return TAG_NAME;
    }

    @Override
    public void accept(@NotNull final AcisEntityVisitor visitor) {
        visitor.visit(this);
    }

}
