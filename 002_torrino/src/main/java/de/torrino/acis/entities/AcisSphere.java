package de.torrino.acis.entities;

import de.torrino.acis.AcisFile;
import de.torrino.acis.entities.primitives.surfaces.AcisSpherePrimitive;
import de.torrino.annotation.NotNull;

/**
 * ACIS 'sphere-surface' representation.
 */
public class AcisSphere extends AcisSurface<AcisSpherePrimitive> {

    /**
     * The tag name under which the sphere data is written into the legacy SatFile
     */
    public static final String TAG_NAME = combineClass("sphere", "surface");

    /**
     * Creates a new instance of {@code AcisSphere} and adds it to the file.
     *
     * @param file the owning file
     */
    public AcisSphere(@NotNull final AcisFile file) {
        // Each sphere surface owns its own new primitive, which holds the geometric data read for
        // this entity.
        super(file, new AcisSpherePrimitive());
    }

    @Override
    @NotNull
    public String getTag(final int version) {
        // The tag is the same for every version.
        return TAG_NAME;
    }

    @Override
    public void accept(@NotNull final AcisEntityVisitor visitor) {
        visitor.visit(this);
    }
}
