/*
 * Represents a BODY entity on top of the ACIS-based entity base and provides most entity hooks as
 * fixed answers. Whether the type counts as unknown and how serious its lack of support is both
 * depend on EARLY_SUPPORT. Bounds are ignored, translation always fails, and convert and accept
 * dispatch back to the converter or visitor with this instance.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.Transformation3D;

/**
 * A BODY entity.
 */
public class AcBody extends AcAcisBasedEntity<AcBody> {

    /**
     * The name string for the {@link #getEntityType() entity type}.
     */
    public static final String ENTITY_TYPE = "BODY";

    public AcBody(@NotNull Drawing drawing) {
        super(drawing);
    }


    @NotNull
    @Override
    protected AcBody create(@NotNull Drawing drawing) {
        return new AcBody(drawing);
    }

    @Override
    protected boolean needsClassRegister(@NotNull final AcVersion drawingVersion) {
        return false;
    }

    @NotNull
    @Override
    public String getEntityType() {
        return ENTITY_TYPE;
    }

    @Nullable
    @Override
    public AcConverter.EntityTypeEnum getEntityTypeEnum() {
        return AcConverter.ENTITY_TYPE_BODY;
    }

    /**
     * Adds nothing, so bounds computed over a drawing leave bodies out.
     */
    @Override
    public void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D trafo, @NotNull RayBoundsHandling rayHandling, boolean straightLinesOnly) {
        // bounds of this entity are not handled
    }

    @Override
    public <S> void convert(@NotNull AcConverter<S> converter, S source) {
        converter.convert(this, source);
    }

    /**
     * @return <code>true</code> if this class is so far unable to handle this entity type
     */
    @Override
    public boolean isUnknownEntity() {
        // When EARLY_SUPPORT is false, bodies are reported as unknown entities.
        return ! EARLY_SUPPORT;
    }

    @Override
    public void translate(final double dX, final double dY, final double dZ) throws AcException {
        // Callers that move entities must handle this checked exception for every body.
        throw new AcException("err!NoTranslation", AcBody.ENTITY_TYPE);
    }

    @Override
    public void accept(@NotNull final AcEntityVisitor visitor) {
        visitor.visit(this);
    }

    @NotNull
    @Override
    public MissingSeverity getMissingSeverity() {
        // Substantial when early support is on, Venial otherwise.
        return EARLY_SUPPORT ? MissingSeverity.Substantial : MissingSeverity.Venial;
    }
}
