package de.torrino.acis.entities;

import de.torrino.acis.AcisFile;
import de.torrino.acis.entities.primitives.surfaces.AcisConePrimitive;
import de.torrino.annotation.NotNull;

/**
 * A cone surface.
 */
public class AcisCone extends AcisSurface<AcisConePrimitive> {

    /**
     * The tag combines the cone name with the surface class name.
     */
    public static final String TAG_NAME = combineClass("cone", "surface");

    /**
     * Creates a new instance of this class and initializes the name.
     *
     * @param file the owning file
     */
    public AcisCone(@NotNull final AcisFile file) {
        // Each cone owns a fresh primitive, which reading fills.
        super(file, new AcisConePrimitive());
    }

    @NotNull
    @Override
    public String getTag(final int fileFormatVersion) {
        return TAG_NAME;
    }

    @Override
    public void accept(@NotNull final AcisEntityVisitor visitor) {
        visitor.visit(this);
    }
}
