/*
 * Represents a SURFACE entity on top of AcSurfaceBase without any geometry of its own. Its
 * surface-specific output is empty, so write emits the base output followed by extended data.
 * Translating it is refused with an exception, and it dispatches itself to converters and
 * visitors.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.Transformation3D;

/**
 * Surface entity class.
 */
public class AcSurface extends AcSurfaceBase<AcSurface> {
    public static final String ENTITY_TYPE = "SURFACE";

    public AcSurface(@NotNull Drawing drawing) {
        super(drawing);
    }

    @Override
    protected @NotNull AcSurface create(@NotNull Drawing drawing) {
        return new AcSurface(drawing);
    }

    /**
     * Plain surfaces have no type-specific groups, so this hook writes nothing.
     */
    @Override
    protected void writeSurfaceData(@NotNull ExtendedDxfWriter out) throws AcException {
        // nothing here
    }

    @Override
    public @NotNull String getEntityType() {
        return ENTITY_TYPE;
    }

    @Override
    public @Nullable AcConverter.EntityTypeEnum getEntityTypeEnum() {
        return AcConverter.ENTITY_TYPE_SURFACE;
    }

    @Override
    public <T> void convert(@NotNull AcConverter<T> converter, T o) {
        converter.convert(this, o);
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter out) throws AcException {
        super.write(out);
        // Extended data follows the base output, so it ends the record.
        writeEED(out);
    }

    @Override
    public void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D trafo, @NotNull RayBoundsHandling xlineHandling, boolean clipped) {
        // TODO: Check & Implement
    }

    @Override
    public void translate(double dx, double dy, double dz) throws AcException {
        // Every call fails with an error keyed "err!NoTranslation" and naming the entity type, and
        // the entity is left unchanged, so callers moving entities must handle this exception.
        throw new AcException("err!NoTranslation", ENTITY_TYPE);
    }

    @Override
    public void accept(@NotNull AcEntityVisitor visitor) {
        visitor.visit(this);
    }
}
