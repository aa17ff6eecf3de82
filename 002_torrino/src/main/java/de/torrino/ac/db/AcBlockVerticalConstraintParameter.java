package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.EnumBitMask;

/**
 * Represents the DXF part describing a vertical linear constraint {@link AcBlockParameter}.
 * <br><br>
 * AutoCAD Class name: {@value AUTOCAD_CLASS_NAME}<br>
 * DXF Record Name: {@value DXF_RECORD_NAME}
 */
public class AcBlockVerticalConstraintParameter extends AcBlockLinearConstraintParameter<AcBlockVerticalConstraintParameter> {

    /** DXF Record name */
    public static final String DXF_RECORD_NAME = "BLOCKVERTICALCONSTRAINTPARAMETER";

    /** AutoCAD Class name */
    public static final String AUTOCAD_CLASS_NAME = "AcDbBlockVerticalConstraintParameter";

    /**
     * Constructs a new <code>AcBlockVerticalConstraintParameter</code>
     * and assigns it the given drawing.
     *
     * @param drawing the drawing to assign the constraint parameter to.
     */
    public AcBlockVerticalConstraintParameter(@NotNull Drawing drawing) {
        super(drawing);
    }

    /**
     * Builds the constraint from an evaluation graph node, keeping the DXF record type it was read
     * under.
     */
    public AcBlockVerticalConstraintParameter(@NotNull AcEvalGraph.Node node, @NotNull String dxfRecordType) {
        super(node, dxfRecordType);
    }

    /**
     * Write the subclass contents to the DXF file
     * using the provided writer.
     *
     * @param writer the DXF writer to use.
     */
    @Override
    protected void writeSubClassContent(@NotNull ExtendedDxfWriter writer) throws AcException {
        super.writeSubClassContent(writer);

        writeSubclassMarker(writer, AUTOCAD_CLASS_NAME);
    }

    @Override
    public void accept(@NotNull AcEvalExprVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Returns the handle of the same object in the destined drawing.
     *
     * @param to the destined drawing
     * @return {@code null}, because there may be no equivalent in the destined drawing or the destined drawing can
     * hardly be determined.
     */
    @Nullable
    @Override
    public AcBlockVerticalConstraintParameter getSameObject(@NotNull Drawing to) {
        // Always null, so this constraint is never matched to an object in another drawing.
        return null;
    }

    @Override
    @NotNull
    protected AcBlockVerticalConstraintParameter create(@NotNull Drawing drawing) {
        return new AcBlockVerticalConstraintParameter(drawing);
    }

    @Override
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        // Needed for every AutoCAD version, since this is a custom class.
        return true;
    }

    @Override
    @NotNull
    public EnumBitMask<CapabilityFlags> getCapabilityFlags() {
        return AcEvalGraph.CAPABILITY_FLAGS;
    }

    @Override
    @NotNull
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Venial;
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        return PrivacyLeakFlags.NAMES;
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return PrivacyLeakFlags.NAMES;
    }

    /**
     * Returns the DXF record name of this {@link AcObject}.
     *
     * @return the DXF name
     */
    @Override
    @NotNull
    public String getDxfRecordName() {
        // Must match the record name the reader looks up to create this class.
        return DXF_RECORD_NAME;
    }

    /**
     * Returns the name of the "main" AutoCAD Class for this {@link AcObject}.
     * For some derived classes the subclass may appear twice or more, but the result will always be the same.
     *
     * @return the class name, or {@code null} if this object does not handle any subclass
     */
    @Nullable
    @Override
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

}
