/*
 * Holds the alignment position of a block alignment grip and moves it between DXF groups and the
 * object model. While the read state reports that groups belong to this subclass, the
 * double-valued groups 140, 141 and 142 each set one coordinate of the position. Outside the
 * subclass, groups are passed to the parent grip class. On writing, the parent's content goes
 * first, then the subclass marker and the three coordinates, in the same order in which the reader
 * meets them. Copying, visitor dispatch and the fixed type constants complete the object's part in
 * the evaluation graph.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.trafo.Coordinate;
import de.torrino.trafo.IPoint3D;
import de.torrino.util.EnumBitMask;

/**
 * AutoCAD block alignment grip
 * <p>DXF record name: "BLOCKALIGNMENTGRIP"</p>
 * <p>Subclass marker: "AcDbBlockAlignmentGrip"</p>
 */
public class AcBlockAlignmentGrip extends AcBlockGrip<AcBlockAlignmentGrip> {

    /**
     * The DXF record name of this entity
     */
    public static final String DXF_RECORD_NAME = "BLOCKALIGNMENTGRIP";

    /**
     * The corresponding AutoCAD class name.
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbBlockAlignmentGrip";

    /**
     * the alignment position
     */
    @NotNull
    private IPoint3D alignmentPosition = IPoint3D.ZERO;

    /**
     * Creates an empty grip owned by the given drawing; the position starts at zero.
     */
    public AcBlockAlignmentGrip(@NotNull final Drawing drawing) {
        super(drawing);
    }

    /**
     * Creates a grip tied to an evaluation graph node under the given base name; the parent class
     * handles both.
     */
    public AcBlockAlignmentGrip(@NotNull AcEvalGraph.Node node, @NotNull String baseName) {
        super(node, baseName);
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext context) {
        // The parent copies its own state first. The cast then requires the source to be this same
        // type, or it throws ClassCastException. The position reference is assigned directly, not
        // rebuilt.
        super.deepCopyFrom(source, context);
        AcBlockAlignmentGrip src = (AcBlockAlignmentGrip) source;
        alignmentPosition = src.alignmentPosition;
    }

    @Override
    public boolean setGroup(final short groupCode, final double value, @NotNull final DxfReadState state) {
        // Only groups read inside this subclass are taken here. A code not listed below returns
        // false without reaching the parent, so the parent never sees it.
        if (state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            final Coordinate c;
            switch (groupCode) {
                case 140:
                    c = Coordinate.X;
                    break;
                case 141:
                    c = Coordinate.Y;
                    break;
                case 142:
                    c = Coordinate.Z;
                    break;
                default:
                    return false;
            }
            // Each group replaces one coordinate of the current point, so the position is built up
            // over three groups. Starting from zero, 140 = 2.5 followed by 142 = 1.0 gives (2.5,
            // 0, 1.0). A coordinate whose group never arrives keeps its earlier value.
            alignmentPosition = CoordHelper.set(alignmentPosition, c, value);
            return true;
        } else {
            return super.setGroup(groupCode, value, state);
        }
    }

    @Override
    protected void writeSubClassContent(@NotNull final ExtendedDxfWriter dxf) throws AcException {
        // Parent content must come before the marker, because the reader routes groups by the
        // subclass it is in. The coordinates are written as three separate floats to match the
        // three codes read above.
        super.writeSubClassContent(dxf);
        writeSubclassMarker(dxf, AUTOCAD_CLASS_NAME);
        dxf.writeFloat(140, alignmentPosition.getX());
        dxf.writeFloat(141, alignmentPosition.getY());
        dxf.writeFloat(142, alignmentPosition.getZ());
    }

    @NotNull
    public IPoint3D getAlignmentPosition() {
        return alignmentPosition;
    }

    public void setAlignmentPosition(@NotNull final IPoint3D alignmentPosition) {
        this.alignmentPosition = alignmentPosition;
    }

    // ---------------------------------------------------------------------------------------------
    // AcEvalExpr
    // ---------------------------------------------------------------------------------------------

    @Override
    public void accept(@NotNull AcEvalExprVisitor visitor) {
        // Double dispatch: the visitor overload for this exact type is chosen at compile time.
        visitor.visit(this);
    }

    // ---------------------------------------------------------------------------------------------
    // AcObject helper methods
    // ---------------------------------------------------------------------------------------------

    @Override
    @Nullable
    public AcBlockAlignmentGrip getSameObject(@NotNull Drawing drawing) {
        // Returns null for this type, whatever drawing is given.
        return null;
    }

    @Override
    @NotNull
    protected AcBlockAlignmentGrip create(@NotNull Drawing drawing) {
        return new AcBlockAlignmentGrip(drawing);
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        // Class registration is asked for in every version.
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
        // Returns the static constant itself rather than a new mask.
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
