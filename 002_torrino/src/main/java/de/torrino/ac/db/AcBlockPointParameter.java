/*
 * Stores a point parameter's label text, label description and 3D label position on top of the
 * data of AcBlock1PtParameter, and maps them to DXF groups. Inside the AcDbBlockPointParameter
 * section, string codes 303 and 304 set the text and description. The double codes 1011, 1021 and
 * 1031 feed the position through CoordHelper. The writer emits the same codes after the superclass
 * content and the subclass marker, and deepCopyFrom carries the three fields over when the object
 * is cloned.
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
 * The class AcBlockPointParameter represents a point parameter with a label for the palette.
 */
public class AcBlockPointParameter extends AcBlock1PtParameter<AcBlockPointParameter> {
    /**
     * The DXF record name.
     */
    public static final String DXF_RECORD_NAME = "BLOCKPOINTPARAMETER";

    /**
     * The name of the supported AutoCAD class
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbBlockPointParameter";

    /**
     * The label text.
     * <p>
     * Group code 303
     */
    @NotNull
    private String labelText = "";

    /**
     * The label description.
     * <p>
     * Group code 304
     */
    @NotNull
    private String labelDescription = "";

    /**
     * The label position.
     * <p>
     * Group codes 1011, 1021, 1031
     */
    @NotNull
    private IPoint3D labelPosition = IPoint3D.ZERO;

    public AcBlockPointParameter(@NotNull Drawing drawing) {
        super(drawing);
    }

    public AcBlockPointParameter(@NotNull AcEvalGraph.Node node, @NotNull String elementName) {
        super(node, elementName);
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> anOriginal, @NotNull CloneContext aHelper) {
        super.deepCopyFrom(anOriginal, aHelper);

        AcBlockPointParameter original = (AcBlockPointParameter) anOriginal;
        labelText = original.labelText;
        labelDescription = original.labelDescription;
        // Plain assignment, so the clone refers to the same IPoint3D instance as the original.
        labelPosition = original.labelPosition;
    }

    @Override
    public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState readState) {
        if (readState.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            switch (groupCode) {
                // The subclass marker (100) and 1001 groups leave the switch and are handed to the
                // superclass below.
                case 100:
                case 1001:
                    break;
                case 303:
                    labelText = value;
                    return true;
                case 304:
                    labelDescription = value;
                    return true;
                // Other string codes inside this section are reported as not handled, without
                // asking the superclass.
                default:
                    return false;
            }
        }
        return super.setGroup(groupCode, value, readState);
    }

    @Override
    public boolean setGroup(short groupCode, double value, @NotNull DxfReadState readState) {
        if (readState.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            switch (groupCode) {
                case 1011:
                case 1021:
                case 1031:
                    // The three coordinate codes arrive as separate groups. Each call passes the
                    // current position and the code to CoordHelper.set and stores the result, so
                    // the point is built up across three calls.
                    labelPosition = CoordHelper.set(labelPosition, groupCode, value);
                    return true;
                default:
                    // fall through
            }
        } else {
            // Doubles outside this class's section go to the superclass; inside it, other codes
            // end at the final return false.
            return super.setGroup(groupCode, value, readState);
        }
        return false;
    }


    @Override
    protected void writeSubClassContent(@NotNull ExtendedDxfWriter dxfWriter) throws AcException {
        // SUPER
        super.writeSubClassContent(dxfWriter);
        writeSubclassMarker(dxfWriter, AUTOCAD_CLASS_NAME);

        // CONTENT
        dxfWriter.write(303, labelText);
        dxfWriter.write(304, labelDescription);
        // The whole point is handed to the writer with code 1011, the first of the three codes
        // setGroup accepts for it.
        dxfWriter.write(1011, labelPosition);
    }

    /**
     * Returns the label text.
     *
     * @return The label text
     */
    @NotNull
    public String getLabelText() {
        return labelText;
    }

    /**
     * Sets the label text
     * @param labelText the label text
     */
    public void setLabelText(@NotNull String labelText) {
        this.labelText = labelText;
    }

    /**
     * Returns the label description.
     *
     * @return The label description
     */
    @NotNull
    public String getLabelDescription() {
        return labelDescription;
    }

    /**
     * Sets the label description
     *
     * @param labelDescription the label description
     */
    public void setLabelDescription(@NotNull String labelDescription) {
        this.labelDescription = labelDescription;
    }

    /**
     * Returns the label position.
     *
     * @return The label position
     */
    @NotNull
    public IPoint3D getLabelPosition() {
        return labelPosition;
    }

    /**
     * Sets the label position.
     * @param labelPosition the label position
     */
    public void setLabelPosition(@NotNull IPoint3D labelPosition) {
        this.labelPosition = labelPosition;
    }

    @Override
    public void accept(@NotNull AcEvalExprVisitor visitor) {
        visitor.visit(this);
    }

    @Nullable
    @Override
    public AcBlockPointParameter getSameObject(@NotNull Drawing drawing) {
        // No equivalent object is looked up in the other drawing; null is always returned.
        return null;
    }

    @NotNull
    @Override
    protected AcBlockPointParameter create(@NotNull Drawing drawing) {
        // Gives a blank instance of this exact type in the given drawing.
        return new AcBlockPointParameter(drawing);
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        // Class registration is requested for every file version.
        return true;
    }

    @NotNull
    @Override
    public EnumBitMask<CapabilityFlags> getCapabilityFlags() {
        return AcEvalGraph.CAPABILITY_FLAGS;
    }

    @NotNull
    @Override
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Venial;
    }

    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        // DWG and DXF output report the same NAMES flag set.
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

    @Nullable
    @Override
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

}
