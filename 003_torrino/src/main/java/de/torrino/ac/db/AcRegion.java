/*
 * Defines the REGION entity on top of the ACIS-based entity base. It supplies the factory, the
 * type name and enum, converter and visitor dispatch, and a translate that refuses to move the
 * geometry.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * A REGION entity: a planar area bounded by ACIS geometry.
 */
public class AcRegion extends AcAcisBasedEntity<AcRegion> {

    /**
     * The name string for the {@link #getEntityType() entity type}.
     */
    public static final String ENTITY_TYPE = "REGION";

    public AcRegion(@NotNull Drawing drawing) {
        super(drawing);
    }

    @NotNull
    @Override
    protected AcRegion create(@NotNull Drawing drawing) {
        // Returns a new, empty region in the given drawing, not a copy of this one.
        return new AcRegion(drawing);
    }

    @Override
    protected boolean needsClassRegister(@NotNull final AcVersion drawingVersion) {
        // No class record is registered for any drawing version, unlike AcWipeout, which needs one
        // from R13 on.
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
        return AcConverter.ENTITY_TYPE_REGION;
    }

    @Override
    public <S> void convert(@NotNull AcConverter<S> converter, S source) {
        // Passing this typed as AcRegion makes the compiler pick the converter's region-specific
        // overload.
        converter.convert(this, source);
    }

    @Override
    public void translate(double dx, double dy, double dz) throws AcException {
        // The ACIS geometry cannot be moved, so translating always fails.
        throw new AcException("err!NoTranslation", ENTITY_TYPE);
    }

    @Override
    public void accept(@NotNull final AcEntityVisitor visitor) {
        // Same double dispatch as convert: the visitor's AcRegion overload is selected here.
        visitor.visit(this);
    }

    @NotNull
    @Override
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Substantial;
    }
}
