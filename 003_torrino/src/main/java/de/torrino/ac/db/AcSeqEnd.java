package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

/**
 * DXF/DWG SEQEND.
 */
public class AcSeqEnd extends AcEntity<AcSeqEnd> {
    public static final String ENTITY_TYPE = "SEQEND";

    /**
     * Creates a new SEQEND for the given drawing.
     *
     * @param drawing the drawing
     */
    public AcSeqEnd(@NotNull Drawing drawing) {
        // The public constructor leaves owner, layer, color and line weight at the entity
        // defaults.
        super(drawing);
    }

    /**
     * Creates a new SEQEND for the owner.
     * NOTE that the SEQEND has not been registered at the owner.
     *
     * @param owner the owner
     */
    AcSeqEnd(@NotNull AcEntity<?> owner) {
        // This constructor copies layer, color and line weight from the owner so the SEQEND
        // matches it. The caller still has to register it at the owner.
        super(owner.getDrawing());
        setOwner(owner);
        setLayer(owner.getLayer());
        setAcColor(owner.getAcColor());
        setLineWeightEnum(owner.getLineWeightEnum());
    }

    @Override
    @NotNull
    protected AcSeqEnd create(@NotNull Drawing drawing) {
        return new AcSeqEnd(drawing);
    }

    /**
     * This entity does not have a DWG class.
     *
     * @param version the AutoCAD version
     * @return {@code false}
     */
    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        return false;
    }

    @Override
    public boolean isTerm() {
        return true;
    }

    @Override
    public <S> void convert(@NotNull AcConverter<S> acConverter, S parameter) {
        // A SEQEND is never expected to reach a converter. This only logs an error and produces
        // nothing.
        Debug.error("OOPS. Trying to convert SEQEND!");
    }

    @Override
    @Nullable
    public String getMainAutocadClassName() {
        return "";
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        // A SEQEND has no groups of its own, so only the preamble and extended data are written.
        writePreamble(writer, true);
        writeEEDAndUnknownEmbeddedObjects(writer);
    }

    /**
     * Add the bounds of the SEQEND element - this has no geometry so nothing is added.
     *
     * @param bounds         the bounds to add
     * @param transformation transformation to apply to the bounds
     * @param rayBehaviour   handling of (infinite) rays
     * @param accurate       if {@code true}, generate accurate bounds
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D transformation, @NotNull RayBoundsHandling rayBehaviour, boolean accurate) {
        // there are no geometric entities
    }

    @Override
    @NotNull
    public String getEntityType() {
        return ENTITY_TYPE;
    }

    @Override
    public void translate(double dx, double dy, double dz) throws AcException {
        // there are no geometric entities
    }

    @Override
    public void accept(@NotNull AcEntityVisitor visitor) {
        visitor.visit(this);
    }

    @NotNull
    @Override
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Venial;
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        return getBasicPrivacyLeakFlagsDwg();
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return getBasicPrivacyLeakFlagsDxf();
    }
}
