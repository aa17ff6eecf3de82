/*
 * Holds the extra state of a dynamic-block polar parameter on top of the two-point parameter base:
 * distance and angle label texts with descriptions, a label offset, and one restriction set each
 * for distance and angle. DXF input arrives one group at a time through the four setGroup
 * overloads, which act only while the read state is inside the AcDbBlockPolarParameter subclass
 * section and otherwise hand the group to the superclass. writeSubClassContent writes the base
 * content first, then this subclass marker and the same fields, using the same group codes the
 * readers accept. deepCopyFrom copies base state first, then this class's fields.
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
 * Dynamic block AcBlockPolarParameter node.<br>
 */
public class AcBlockPolarParameter
    extends AcBlock2PtParameter<AcBlockPolarParameter>
{
    /**
     * Record name returned by getDxfRecordName for this object type.
     */
    public static final String DXF_RECORD_NAME = "BLOCKPOLARPARAMETER";
    /**
     * Also the section name that every setGroup overload checks before it claims a group code.
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbBlockPolarParameter";

    /**
     * The four label strings start empty, so a record with no 305 to 308 groups still writes empty
     * strings back out.
     */
    @NotNull
    private String distanceLabelText = "";
    @NotNull
    private String distanceLabelDescription = "";
    @NotNull
    private String angleLabelText = "";
    @NotNull
    private String angleLabelDescription = "";
    private double labelOffset;
    /**
     * Both restriction objects exist from construction; reading and copying fill them in place
     * rather than replacing them.
     */
    @NotNull
    private BlockParameterRestrictions distanceRestrictions = new BlockParameterRestrictions();
    @NotNull
    private BlockParameterRestrictions angleRestrictions = new BlockParameterRestrictions();

    public AcBlockPolarParameter(@NotNull Drawing drawing) {
        super(drawing);
    }

    public AcBlockPolarParameter(@NotNull AcEvalGraph.Node evalGraph, @NotNull String auxiliaryKey) {
        super(evalGraph, auxiliaryKey);
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> source,
                                @NotNull CloneContext cloneContext)
    {
        // Base state is copied first; the cast below assumes the source is also a polar parameter.
        super.deepCopyFrom(source, cloneContext);
        final AcBlockPolarParameter that = (AcBlockPolarParameter) source;
        this.distanceLabelText = that.distanceLabelText;
        this.distanceLabelDescription = that.distanceLabelDescription;
        this.angleLabelText = that.angleLabelText;
        this.angleLabelDescription = that.angleLabelDescription;
        this.labelOffset = that.labelOffset;
        // setFrom copies into the restriction object this instance already holds, so it keeps its
        // own object and does not point at the source's.
        this.distanceRestrictions.setFrom(that.distanceRestrictions);
        this.angleRestrictions.setFrom(that.angleRestrictions);
    }

    @Override
    public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState state) {
        // Outside this class's section every code goes to the superclass.
        if (state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            switch (groupCode) {
                // 1001 and 100 leave the switch and reach super.setGroup below; every other
                // unlisted string code returns false here, so the superclass never sees it while
                // inside this section.
                case 1001:
                case 100:
                    // handled by super class
                    break;
                case 305:
                    distanceLabelText = value;
                    return true;
                case 306:
                    distanceLabelDescription = value;
                    return true;
                case 307:
                    angleLabelText = value;
                    return true;
                case 308:
                    angleLabelDescription = value;
                    return true;
                // 309 and 410 give the parameter name of the distance and the angle restrictions.
                case 309:
                    distanceRestrictions.setParameterName(value);
                    return true;
                case 410:
                    angleRestrictions.setParameterName(value);
                    return true;
                default:
                    return false;
            }
        }
        return super.setGroup(groupCode, value, state);
    }

    @Override
    public boolean setGroup(short groupCode, int value, @NotNull DxfReadState state) {
        if (state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            switch (groupCode) {
                case 96:
                    // The raw int is turned into flag values by fromInternal before it is stored.
                    distanceRestrictions.setDefinedValueFlags(BlockParameterRestrictions.ValueFlags.fromInternal(value));
                    return true;
                case 97:
                    angleRestrictions.setDefinedValueFlags(BlockParameterRestrictions.ValueFlags.fromInternal(value));
                    return true;
            }
        }
        // There is no default branch, so unmatched int codes reach the superclass even inside this
        // section, unlike the string overload.
        return super.setGroup(groupCode, value, state);
    }

    @Override
    public boolean setGroup(short groupCode, short value, @NotNull DxfReadState state) {
        if (state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            switch (groupCode) {
                case 175:
                    // The short value is not used; 175 or 176 only empties the collected values,
                    // so the 144 or 148 groups that follow start from an empty list.
                    distanceRestrictions.clearValues();
                    return true;
                case 176:
                    angleRestrictions.clearValues();
                    return true;
            }
        }
        return super.setGroup(groupCode, value, state);
    }

    @Override
    public boolean setGroup(short groupCode, double value, @NotNull DxfReadState state) {
        if (state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            switch (groupCode) {
                // 141 to 144 belong to distance and 145 to 148 to angle, in the order lower bound,
                // upper bound, increment, list value.
                case 140:
                    labelOffset = value;
                    return true;
                case 141:
                    distanceRestrictions.setLowerBound(value);
                    return true;
                case 142:
                    distanceRestrictions.setUpperBound(value);
                    return true;
                case 143:
                    distanceRestrictions.setIncrement(value);
                    return true;
                case 144:
                    // Each 144 group appends, so repeated groups build the distance value list one
                    // entry at a time.
                    distanceRestrictions.addValueListValue(value);
                    return true;
                case 145:
                    angleRestrictions.setLowerBound(value);
                    return true;
                case 146:
                    angleRestrictions.setUpperBound(value);
                    return true;
                case 147:
                    angleRestrictions.setIncrement(value);
                    return true;
                case 148:
                    angleRestrictions.addValueListValue(value);
                    return true;
            }
        }
        return super.setGroup(groupCode, value, state);
    }

    @Override
    protected void writeSubClassContent(@NotNull ExtendedDxfWriter dxfWriter) throws AcException {
        // Base content must come first so that the subclass marker separates it from this class's
        // groups, matching the section check on reading.
        super.writeSubClassContent(dxfWriter);
        writeSubclassMarker(dxfWriter, AUTOCAD_CLASS_NAME);
        dxfWriter.write(305, distanceLabelText);
        dxfWriter.write(306, distanceLabelDescription);
        dxfWriter.write(307, angleLabelText);
        dxfWriter.write(308, angleLabelDescription);
        dxfWriter.writeFloat(140, labelOffset);
        // The arguments repeat the read-side codes: 309 for the name, 96 for the flags, 141 where
        // the distance floats start, and 175 for the group that clears the values.
        distanceRestrictions.write(dxfWriter, 309, 96, 141, 175);
        // Same layout for angle: name 410, flags 97, floats from 145, clearing group 176.
        angleRestrictions.write(dxfWriter, 410, 97, 145, 176);
    }


    @NotNull
    public String getDistanceLabelText() {
        return distanceLabelText;
    }

    public void setDistanceLabelText(@NotNull String distanceLabelText) {
        this.distanceLabelText = distanceLabelText;
    }

    @NotNull
    public String getDistanceLabelDescription() {
        return distanceLabelDescription;
    }

    public void setDistanceLabelDescription(@NotNull String distanceLabelDescription) {
        this.distanceLabelDescription = distanceLabelDescription;
    }

    @NotNull
    public String getAngleLabelText() {
        return angleLabelText;
    }

    public void setAngleLabelText(@NotNull String angleLabelText) {
        this.angleLabelText = angleLabelText;
    }

    @NotNull
    public String getAngleLabelDescription() {
        return angleLabelDescription;
    }

    public void setAngleLabelDescription(@NotNull String angleLabelDescription) {
        this.angleLabelDescription = angleLabelDescription;
    }

    public double getLabelOffset() {
        return labelOffset;
    }

    public void setLabelOffset(double labelOffset) {
        this.labelOffset = labelOffset;
    }

    @NotNull
    public BlockParameterRestrictions getDistanceRestrictions() {
        return distanceRestrictions;
    }

    public void setDistanceRestrictions(@NotNull BlockParameterRestrictions distanceRestrictions) {
        // Replaces the held object; later copies and reads then fill whichever object was set
        // here.
        this.distanceRestrictions = distanceRestrictions;
    }

    @NotNull
    public BlockParameterRestrictions getAngleRestrictions() {
        return angleRestrictions;
    }

    public void setAngleRestrictions(@NotNull BlockParameterRestrictions angleRestrictions) {
        this.angleRestrictions = angleRestrictions;
    }


    // =========================================================================
    // AcEvalNode interface
    //
    // =========================================================================

    @Override
    public void accept(@NotNull AcEvalExprVisitor visitor) {
        // Double dispatch, so the visitor runs its overload for this concrete type.
        visitor.visit(this);
    }

    // =========================================================================
    // AcHandledObject interface
    //
    // =========================================================================

    @Nullable
    @Override
    public AcBlockPolarParameter getSameObject(@NotNull Drawing otherDrawing) {
        // Returns null for every drawing; no counterpart is looked up.
        return null;
    }
    // =========================================================================
    // AbstractAutocadPersistentObject abstract methods
    //
    // =========================================================================

    @Override
    @NotNull
    protected AcBlockPolarParameter create(@NotNull Drawing dwg) {
        // Factory that returns a fresh, empty instance bound to the given drawing.
        return new AcBlockPolarParameter(dwg);
    }

    /**
     * Returns true for every version.
     */
    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        // All versions
        return true;
    }

    @Override
    @NotNull
    public EnumBitMask<CapabilityFlags> getCapabilityFlags() {
        // Shares the capability flags defined once on AcEvalGraph.
        return AcEvalGraph.CAPABILITY_FLAGS;
    }

    @NotNull
    @Override
    public MissingSeverity getMissingSeverity() {
        // Reports Venial severity when this object is missing.
        return MissingSeverity.Venial;
    }

    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        // Reports name leaks for both DWG and DXF, the same mask in each case.
        return PrivacyLeakFlags.NAMES;
    }

    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return PrivacyLeakFlags.NAMES;
    }

    @NotNull
    @Override
    public String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    @Override
    @Nullable
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }
}
