/*
 * Holds a rotation parameter of a dynamic block: a label text, description and position, an angle
 * offset and a set of angle restrictions, on top of the two-point parameter state of its base
 * class. The setGroup overloads fill these fields from DXF groups only while the reader is inside
 * the AcDbBlockRotationParameter subclass, and they pass other groups to the base class.
 * writeSubClassContent writes the fields back after the base content and the subclass marker.
 * deepCopyFrom assigns the label and angle values directly and copies the restriction contents
 * into this object's own restrictions instance.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Angle;
import de.torrino.trafo.IPoint3D;
import de.torrino.util.EnumBitMask;

/**
 * <p>Class {@code AcBlockRotationParameter}.</p>
 */
public class AcBlockRotationParameter extends AcBlock2PtParameter<AcBlockRotationParameter> {
    /**
     * Creates a new block rotation parameter.
     *
     * @param drawing the parent drawing
     */
    public AcBlockRotationParameter(@NotNull Drawing drawing) {
        super(drawing);
    }

    /**
     * Creates a rotation parameter attached to the given evaluation graph node.
     *
     * @param parent the parent node
     * @param objType the object type
     */
    public AcBlockRotationParameter(@NotNull AcEvalGraph.Node parent, @NotNull String objType) {
        super(parent, objType);
    }

    /**
     * The label fields start empty and at the origin, so writeSubClassContent has a value to emit
     * even when no group was read.
     */
    private @NotNull String labelText = "";
    private @NotNull String labelDescription = "";
    private @NotNull IPoint3D labelPosition = IPoint3D.ZERO;
    private @NotNull Angle angleOffset = Angle.ZERO_RADIANS;
    /**
     * Collects the parameter name (307), value flags (96), bounds (141/142), increment (143) and
     * value list (144); the list is emptied when group 175 arrives.
     */
    private @NotNull BlockParameterRestrictions angleRestrictions = new BlockParameterRestrictions();

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> from, @NotNull CloneContext ctx) {
        super.deepCopyFrom(from, ctx);
        AcBlockRotationParameter src = (AcBlockRotationParameter) from;
        labelText = src.labelText;
        labelDescription = src.labelDescription;
        labelPosition = src.labelPosition;
        angleOffset = src.angleOffset;
        // setFrom fills the existing restrictions object instead of taking the source's reference.
        angleRestrictions.setFrom(src.angleRestrictions);
    }

    @Override
    public boolean setGroup(short groupCode, @NotNull String dxfString, @NotNull DxfReadState state) {
        // Groups are claimed only while the current subclass is this one; groups read before its
        // marker go to the base class.
        if (state.isInAutocadClass("AcDbBlockRotationParameter")) {
            switch (groupCode) {
                case 100:
                case 1001:
                    // break leaves the switch, so these two codes still reach the base class
                    // handler below.
                    break;
                case 305:
                    labelText = dxfString;
                    return true;
                case 306:
                    labelDescription = dxfString;
                    return true;
                case 307:
                    angleRestrictions.setParameterName(dxfString);
                    return true;
                default:
                    // Unknown string groups inside this subclass are reported as unhandled rather
                    // than passed to the base class.
                    return false;
            }
        }
        return super.setGroup(groupCode, dxfString, state);
    }

    @Override
    public boolean setGroup(short groupCode, short value, @NotNull DxfReadState state) {
        if (state.isInAutocadClass("AcDbBlockRotationParameter")) {
            switch (groupCode) {
                case 175:
                    // 175: Number of values in value list
                    angleRestrictions.clearValues();
                    return true;
                default:
                    return false;
            }
        } else {
            return super.setGroup(groupCode, value, state);
        }
    }

    @Override
    public boolean setGroup(short groupCode, int value, @NotNull DxfReadState state) {
        if (state.isInAutocadClass("AcDbBlockRotationParameter")) {
            switch (groupCode) {
                case 96:
                    // The flags are decoded from their stored integer, and break then reaches the
                    // shared return true below.
                    angleRestrictions.setDefinedValueFlags(BlockParameterRestrictions.ValueFlags.fromInternal(value));
                    break;
                default:
                    return false;
            }
        } else {
            return super.setGroup(groupCode, value, state);
        }
        return true;
    }

    @Override
    public boolean setGroup(short groupCode, double value, @NotNull DxfReadState state) {
        if (state.isInAutocadClass("AcDbBlockRotationParameter")) {
            switch (groupCode) {
                case 141:
                    angleRestrictions.setLowerBound(value);
                    return true;
                case 142:
                    angleRestrictions.setUpperBound(value);
                    return true;
                case 143:
                    angleRestrictions.setIncrement(value);
                    return true;
                case 144:
                    angleRestrictions.addValueListValue(value);
                    return true;
                case 140:
                    // The value is read as radians, matching writeFloat(140,
                    // angleOffset.radians()) on output.
                    angleOffset = Angle.radians(value);
                    return true;
                case 1011:
                case 1021:
                case 1031:
                    // Each of the three codes replaces one coordinate of the label position (1011
                    // X, 1021 Y, 1031 Z), and CoordHelper.set returns the updated point.
                    labelPosition = CoordHelper.set(labelPosition, groupCode, value);
                    return true;
                default:
                    return false;
            }
        } else {
            return super.setGroup(groupCode, value, state);
        }
    }

    @Override
    protected void writeSubClassContent(@NotNull ExtendedDxfWriter writer) throws AcException {
        super.writeSubClassContent(writer);
        writeSubclassMarker(writer, AUTOCAD_CLASS_NAME);

        // Write order is label text, description, position, offset in radians, then the
        // restrictions with codes 307, 96, 141 and 175, which the reader above maps to name,
        // flags, lower bound and value count.
        writer.write(305, labelText);
        writer.write(306, labelDescription);
        writer.write(1011, labelPosition);
        writer.writeFloat(140, angleOffset.radians());
        angleRestrictions.write(writer, 307, 96, 141, 175);
    }

    /*=======================================================================================*
     * Simple Getters and Setters...                                                         *
     *=======================================================================================*/
    public @NotNull String getLabelText() {
        return labelText;
    }

    public void setLabelText(@NotNull String labelText) {
        this.labelText = labelText;
    }

    public @NotNull String getLabelDescription() {
        return labelDescription;
    }

    public void setLabelDescription(@NotNull String labelDescription) {
        this.labelDescription = labelDescription;
    }

    public @NotNull IPoint3D getLabelPosition() {
        return labelPosition;
    }

    public void setLabelPosition(@NotNull IPoint3D labelPosition) {
        this.labelPosition = labelPosition;
    }

    public @NotNull Angle getAngleOffset() {
        return angleOffset;
    }

    public void setAngleOffset(@NotNull Angle angleOffset) {
        this.angleOffset = angleOffset;
    }

    public BlockParameterRestrictions getAngleRestrictions() {
        // Returns the live restrictions object, so changes made through it alter this parameter
        // directly.
        return angleRestrictions;
    }

    public void setAngleRestrictions(@NotNull BlockParameterRestrictions angleRestrictions) {
        // Stores the caller's reference itself, unlike deepCopyFrom, so the caller and this
        // parameter then share one object.
        this.angleRestrictions = angleRestrictions;
    }

    /*=======================================================================================*
     * This class                                                                            *
     *=======================================================================================*/

    @Override
    public void accept(@NotNull AcEvalExprVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public @Nullable AcBlockRotationParameter getSameObject(@NotNull Drawing oth) {
        return null;
    }

    @Override
    protected @NotNull AcBlockRotationParameter create(@NotNull Drawing drawing) {
        return new AcBlockRotationParameter(drawing);
    }

    @Override
    public @NotNull MissingSeverity getMissingSeverity() {
        return MissingSeverity.Venial;
    }

    @Override
    public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        // Flags both names and text, which fits the label text and description that this parameter
        // carries.
        return PrivacyLeakFlags.NAMES_AND_TEXT;
    }

    @Override
    public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return PrivacyLeakFlags.NAMES_AND_TEXT;
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        return true;
    }

    @Override
    public @NotNull EnumBitMask<CapabilityFlags> getCapabilityFlags() {
        return AcEvalGraph.CAPABILITY_FLAGS;
    }

    public static final String DXF_RECORD_NAME = "BLOCKROTATIONPARAMETER";
    public static final String AUTOCAD_CLASS_NAME = "AcDbBlockRotationParameter";

    @Override
    public @NotNull String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    @Override
    public @Nullable String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

}
