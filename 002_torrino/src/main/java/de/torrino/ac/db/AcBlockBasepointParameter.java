/*
 * Carries two extra points, base point 1 and base point 2, on top of the one-point parameter it
 * extends, and moves them through DXF reading, writing and deep copying. While reading inside this
 * subclass, double groups 1011, 1021 and 1031 update the first point, and 1012, 1022 and 1032
 * update the second. In DXF each such triple is the X, Y and Z of one point, and the raw group
 * code is handed to the coordinate helper. Other codes are refused inside the subclass and left to
 * the parent outside it. Writing emits the parent content, then the marker, then both points.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.trafo.IPoint3D;
import de.torrino.util.EnumBitMask;

/**
 * AutoCAD block basepoint parameter
 * <p>DXF record name: "BLOCKBASEPOINTPARAMETER"</p>
 * <p>Subclass marker: "AcDbBlockBasepointParameter"</p>
 */
public class AcBlockBasepointParameter extends AcBlock1PtParameter<AcBlockBasepointParameter> {

    /**
     * The DXF record name of this entity
     */
    public static final String DXF_RECORD_NAME = "BLOCKBASEPOINTPARAMETER";

    /**
     * The corresponding AutoCAD class name.
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbBlockBasepointParameter";

    /**
     * Base point 1
     */
    @NotNull
    private IPoint3D basePoint1 = IPoint3D.ZERO;

    /**
     * Base point 2
     */
    @NotNull
    private IPoint3D basePoint2 = IPoint3D.ZERO;

    /**
     * Creates an empty parameter in the drawing; both points start at zero.
     */
    public AcBlockBasepointParameter(@NotNull final Drawing drawing) {
        super(drawing);
    }

    /**
     * Creates a parameter on an evaluation graph node with a base name, both handled by the
     * parent.
     */
    public AcBlockBasepointParameter(@NotNull AcEvalGraph.Node node, @NotNull String baseName) {
        super(node, baseName);
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext context) {
        // Parent state comes first, and the cast needs a source of this class. Both point
        // references are assigned directly.
        super.deepCopyFrom(source, context);
        AcBlockBasepointParameter src = (AcBlockBasepointParameter) source;
        basePoint1 = src.basePoint1;
        basePoint2 = src.basePoint2;
    }

    @Override
    public boolean setGroup(final short groupCode, final double value, @NotNull final DxfReadState state) {
        // Only groups met while inside this subclass are handled here. An unlisted code then
        // returns false, and the parent never sees it.
        if (state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            switch (groupCode) {
                case 1011:
                case 1021:
                case 1031: {
                    // Each of the three groups replaces one coordinate of the current point, so
                    // the point is complete only after all three arrive. A missing group leaves
                    // that coordinate at its earlier value, which is zero for a fresh object.
                    basePoint1 = CoordHelper.set(basePoint1, groupCode, value);
                    return true;
                }
                case 1012:
                case 1022:
                case 1032: {
                    // The second point works the same way with codes 1012, 1022 and 1032; for
                    // example, 1022 alone changes only the Y value of base point 2.
                    basePoint2 = CoordHelper.set(basePoint2, groupCode, value);
                    return true;
                }
                default: {
                    return false;
                }
            }
        } else {
            return super.setGroup(groupCode, value, state);
        }
    }

    @Override
    protected void writeSubClassContent(@NotNull final ExtendedDxfWriter dxf) throws AcException {
        // The parent's content and the marker must precede the points, since the reader only takes
        // these codes while inside this subclass.
        super.writeSubClassContent(dxf);
        writeSubclassMarker(dxf, AUTOCAD_CLASS_NAME);
        // Each point is handed to the writer under its first code only, 1011 or 1012. The
        // alignment grip, by contrast, writes X, Y and Z as separate floats.
        dxf.write(1011, basePoint1);
        dxf.write(1012, basePoint2);
    }

    @NotNull
    public IPoint3D getBasePoint1() {
        return basePoint1;
    }

    public void setBasePoint1(@NotNull IPoint3D basePoint1) {
        this.basePoint1 = basePoint1;
    }

    @NotNull
    public IPoint3D getBasePoint2() {
        return basePoint2;
    }

    public void setBasePoint2(@NotNull IPoint3D basePoint2) {
        this.basePoint2 = basePoint2;
    }

    // ---------------------------------------------------------------------------------------------
    // AcEvalExpr
    // ---------------------------------------------------------------------------------------------

    @Override
    public void accept(@NotNull AcEvalExprVisitor visitor) {
        // Dispatches to the visitor overload for this type.
        visitor.visit(this);
    }

    // ---------------------------------------------------------------------------------------------
    // AcObject helper methods
    // ---------------------------------------------------------------------------------------------

    @Override
    @Nullable
    public AcBlockBasepointParameter getSameObject(@NotNull Drawing drawing) {
        // Returns null for this type.
        return null;
    }

    @Override
    @NotNull
    protected AcBlockBasepointParameter create(@NotNull Drawing drawing) {
        // Gives a new empty instance of this type for the given drawing.
        return new AcBlockBasepointParameter(drawing);
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        // Registration is requested in every version.
        return true;
    }

    // =============================================================================================
    // Start of "generated" code
    // =============================================================================================

    /**
     * {@inheritDoc}
     * This implementation returns the value
     * <code>{@link AcEvalGraph#CAPABILITY_FLAGS de.torrino.ac.db.AcEvalGraph.CAPABILITY_FLAGS}</code>.
     */
    @Override
    @NotNull
    public EnumBitMask<CapabilityFlags> getCapabilityFlags() {
        // The static mask itself is returned, not a new one.
        return AcEvalGraph.CAPABILITY_FLAGS;
    }

    /**
     * {@inheritDoc}
     * This implementation returns the value
     * <code>{@link MissingSeverity#Venial de.torrino.ac.db.AcModelObject.MissingSeverity.Venial}</code>.
     */
    @Override
    @NotNull
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Venial;
    }

    /**
     * {@inheritDoc}
     * This implementation returns the value
     * <code>{@link PrivacyLeakFlags#NAMES de.torrino.ac.db.AcObject.PrivacyLeakFlags.NAMES}</code>.
     */
    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        return PrivacyLeakFlags.NAMES;
    }

    /**
     * {@inheritDoc}
     * This implementation returns the value
     * <code>{@link PrivacyLeakFlags#NAMES de.torrino.ac.db.AcObject.PrivacyLeakFlags.NAMES}</code>.
     */
    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return PrivacyLeakFlags.NAMES;
    }

    /**
     * Returns the DXF record name of this entity: <code>{@value DXF_RECORD_NAME}</code>.
     */
    @Override
    @NotNull
    public String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    /**
     * {@inheritDoc}
     * This implementation returns the value
     * <code>{@value AUTOCAD_CLASS_NAME}</code>.
     */
    @Override
    @Nullable
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    // =============================================================================================
    // End of "generated" code
    // =============================================================================================
}
