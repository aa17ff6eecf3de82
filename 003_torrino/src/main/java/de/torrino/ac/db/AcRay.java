package de.torrino.ac.db;

import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * A line that starts at a point and extends "infinitely" into one direction.<p>
 *
 * Start point and direction vector are stored.
 *
 * @see AcInfiniteLineBase
 */
public class AcRay extends AcInfiniteLineBase<AcRay> {
    /**
     * The name of the Entity type used by the dxf-Format.
     */
    public final static String ENTITY_TYPE = "RAY";
    /**
     * Class record name
     */
    public final static String AUTOCAD_CLASS_NAME = "AcDbRay";

    /**
     * Minimal constructor.
     */
    public AcRay(@NotNull Drawing parent) {
        super(parent);
    }

    @Override
    @NotNull
    protected AcRay create(@NotNull Drawing parent) {
        // Returns a new, empty ray in the given drawing. No state of this ray is carried over.
        return new AcRay(parent);
    }

    @Override
    public boolean isExtendingInBothDirections() {
        // A ray extends only from its start point along its direction.
        return false;
    }

    /**
     * No class record is needed for any version, unlike WIPEOUT, which needs one from R13 on.
     */
    @Override
    protected boolean needsClassRegister(@NotNull AcVersion autocadVersion) {
        return false;
    }

    @Override
    @Nullable
    public String getMainAutocadClassName() {
        // The class name is returned even though no class registration is needed.
        return AUTOCAD_CLASS_NAME;
    }

    @Override
    public <S> void convert(@NotNull AcConverter<S> con, S settings) {
        // Double dispatch: the converter's overload is chosen by the static type AcRay.
        con.convert(this, settings);
    }

    @Override
    public void accept(@NotNull AcEntityVisitor visitor) {
        visitor.visit(this);
    }

    @NotNull
    @Override
    public String getEntityType() {
        return ENTITY_TYPE;
    }

    @Override
    @Nullable
    public AcConverter.EntityTypeEnum getEntityTypeEnum() {
        return AcConverter.ENTITY_TYPE_RAY;
    }

    @Override
    @NotNull
    public MissingSeverity getMissingSeverity() {
        // Rated Substantial, the same as REGION.
        return MissingSeverity.Substantial;
    }
}
