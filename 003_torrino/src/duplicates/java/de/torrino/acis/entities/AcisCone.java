/*
 * Represents a cone surface entity by handing a new cone primitive to the surface base, reporting
 * the combined cone/surface tag and dispatching visitors to their cone-specific overload.
 */
package de.torrino.acis.entities;

import de.torrino.acis.entities.primitives.surfaces.AcisConePrimitive;
import de.torrino.annotation.NotNull;

/**
 * ACIS {@code cone}/{@code surface} entity.
 *
 */
public class AcisCone extends AcisSurface<AcisConePrimitive> {

    public static final String TAG_NAME = combineClass("cone", "surface");

    public AcisCone() {
        super(new AcisConePrimitive());
    }

    @NotNull
    @Override
    public String getTag(int formatVersion) {
        return TAG_NAME;
    }

    @Override
    public void accept(@NotNull AcisEntityVisitor visitor) {
        visitor.visit(this);
    }
}
