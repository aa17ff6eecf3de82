package de.torrino.acis.entities;

import de.torrino.acis.AcisFile;
import de.torrino.acis.entities.primitives.surfaces.AcisSplineSurfacePrimitive;
import de.torrino.annotation.NotNull;

/**
 * ACIS 'spline-surface' entity representation.
 */
public class AcisSplineSurface extends AcisSurface<AcisSplineSurfacePrimitive> {

    /**
     * The tag name under which the spline-surface data is written into the legacy SatFile
     */
    public static final String TAG_NAME = combineClass("spline", "surface");

    /**
     * Creates a new instance of {@code AcisSplineSurface} and adds it to the file.
     *
     * @param file the owning file
     */
    public AcisSplineSurface(@NotNull final AcisFile file) {
        // Each spline surface owns its own new primitive, which is filled when the entity data is
        // read.
        super(file, new AcisSplineSurfacePrimitive());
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
