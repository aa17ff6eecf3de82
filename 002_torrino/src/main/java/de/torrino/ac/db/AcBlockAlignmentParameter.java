/*
 * Keeps one flag, perpendicular, on top of the two-point parameter it extends, and carries it
 * through DXF reading, writing and copying. While reading inside this subclass, only the
 * short-valued group 280 is taken and turned into the flag. Other groups are handled by the parent
 * outside the subclass and refused inside it. Writing puts out the parent's content, the subclass
 * marker and then the flag, in that order. Capability flags are not overridden here, so they come
 * from the parent.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.EnumBitMask;

/**
 * AutoCAD block alignment parameter
 * <p>DXF record name: "BLOCKALIGNMENTPARAMETER"</p>
 * <p>Subclass marker: "AcDbBlockAlignmentParameter"</p>
 */
public class AcBlockAlignmentParameter extends AcBlock2PtParameter<AcBlockAlignmentParameter> {

    /**
     * The DXF record name of this entity
     */
    public static final String DXF_RECORD_NAME = "BLOCKALIGNMENTPARAMETER";

    /**
     * The corresponding AutoCAD class name.
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbBlockAlignmentParameter";

    /**
     * Is perpendicular?
     */
    private boolean perpendicular;

    /**
     * Creates an empty parameter in the given drawing; perpendicular starts false.
     */
    public AcBlockAlignmentParameter(@NotNull final Drawing drawing) {
        super(drawing);
    }

    /**
     * Creates a parameter bound to an evaluation graph node and base name, both handled by the
     * parent.
     */
    public AcBlockAlignmentParameter(@NotNull AcEvalGraph.Node node, @NotNull String baseName) {
        super(node, baseName);
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext context) {
        // Parent state is copied first; the source must be an instance of this class or the cast
        // throws.
        super.deepCopyFrom(source, context);
        AcBlockAlignmentParameter src = (AcBlockAlignmentParameter) source;
        perpendicular = src.perpendicular;
    }

    public boolean isPerpendicular() {
        return perpendicular;
    }

    public void setPerpendicular(boolean perpendicular) {
        this.perpendicular = perpendicular;
    }

    @Override
    public boolean setGroup(final short groupCode, final short value, @NotNull final DxfReadState state) {
        // This overload gets only short-valued groups. Inside the subclass, any code other than
        // 280 is rejected with false and does not fall through to the parent.
        if (state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            if (groupCode == 280) {
                // Any nonzero value counts as true: 1 and -1 both give true, and only 0 gives
                // false.
                perpendicular = value != 0;
                return true;
            } else {
                return false;
            }
        } else {
            return super.setGroup(groupCode, value, state);
        }
    }

    @Override
    protected void writeSubClassContent(@NotNull final ExtendedDxfWriter dxf) throws AcException {
        super.writeSubClassContent(dxf);
        writeSubclassMarker(dxf, AUTOCAD_CLASS_NAME);
        // Written after the marker through the writer's boolean overload, under the same code 280
        // that the reader expects.
        dxf.write(280, perpendicular);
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
    public AcBlockAlignmentParameter getSameObject(@NotNull Drawing drawing) {
        // Returns null for this type.
        return null;
    }

    @Override
    @NotNull
    protected AcBlockAlignmentParameter create(@NotNull Drawing drawing) {
        // Gives a new empty instance of this same type for the given drawing.
        return new AcBlockAlignmentParameter(drawing);
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        // Registration is requested for every version.
        return true;
    }

    // =============================================================================================
    // Start of "generated" code
    // =============================================================================================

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
