/*
 * Holds a lookup parameter of a dynamic block evaluation graph: a parameter name, a description
 * and the index of its lookup action node. These sit on top of the one-point parameter data of the
 * parent class. While the reader is inside the subclass marker, string groups 303 and 304 and int
 * group 94 go into these fields. writeSubClassContent writes them back after that marker using the
 * same group codes. deepCopyFrom copies the three fields after the parent state.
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
 * A <b>BLOCKLOOKUPPARAMETER</b> pseudo-entity.
 *
 * All names derived from observations and blind guesses.
 *
 */
public class AcBlockLookupParameter extends AcBlock1PtParameter<AcBlockLookupParameter> {

    /** The name used for DXF communication. */
    public static final String DXF_RECORD_NAME = "BLOCKLOOKUPPARAMETER";

    /** The AutoCAD class name used for DXF communication. */
    public static final String AUTOCAD_CLASS_NAME = "AcDbBlockLookupParameter";

    /** The AutoCAD class name marker used within the AutoCAD class. */
    public static final String DXF_SUBCLASS_MARKER = "AcDbBlockLookUpParameter";

    // *******************************************

    /** The name of the associated parameter. */
    @NotNull
    private String parameterName = "";

    /** The description of the associated parameter. */
    @NotNull
    private String parameterDescription = "";

    /** The index of the {@link AcBlockLookupAction} entity. */
    private int actionNodeIndex;


    public AcBlockLookupParameter(@NotNull Drawing drawingContext) {
        super(drawingContext);
    }

    public AcBlockLookupParameter(@NotNull AcEvalGraph.Node evalGraph, @NotNull String parameterName) {
        super(evalGraph, parameterName);
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> src, @NotNull CloneContext context) {
        super.deepCopyFrom(src, context);
        final AcBlockLookupParameter other = ((AcBlockLookupParameter) src);

        // The strings are immutable and the index is a primitive, so plain assignment gives an
        // independent copy.
        this.parameterName = other.parameterName;
        this.parameterDescription = other.parameterDescription;
        this.actionNodeIndex = other.actionNodeIndex;
    }

    @Override
    public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState state) {
        // The check uses the subclass marker, with its capital U, not the AutoCAD class name;
        // outside it, all string groups go to the parent class.
        if (state.isInAutocadClass(DXF_SUBCLASS_MARKER)) {
            switch (groupCode) {
                // Marker groups leave the switch and reach the parent class's handling.
                case 100:
                case 1001:
                    // Can be ignored
                    break;

                case 303:
                    parameterName = value;
                    return true;

                case 304:
                    parameterDescription = value;
                    return true;

                // Any other string group inside the marker is reported as unhandled rather than
                // passed on.
                default:
                    return false;
            }
        }

        return super.setGroup(groupCode, value, state);
    }

    @Override
    public boolean setGroup(short groupCode, int value, @NotNull DxfReadState state) {
        // Outside the subclass marker, int groups go to the parent class.
        if (state.isInAutocadClass(DXF_SUBCLASS_MARKER)) {
            switch (groupCode) {
                // 94 holds the action node index; any other int group inside the marker is
                // reported as unhandled.
                case 94:
                    actionNodeIndex = value;
                    return true;

                default:
                    return false;
            }
        }

        return super.setGroup(groupCode, value, state);
    }

    @Override
    protected void writeSubClassContent(@NotNull ExtendedDxfWriter dxf) throws AcException {
        super.writeSubClassContent(dxf);
        // The fields follow the marker as name, description, then index, using the same codes the
        // reader maps them from, so written data reads back into the same fields.
        writeSubclassMarker(dxf, DXF_SUBCLASS_MARKER);
        dxf.write(303, parameterName);
        dxf.write(304, parameterDescription);
        dxf.writeInt32(94, actionNodeIndex);
    }

    // *******************************************

    public @NotNull String getParameterName() {
        return parameterName;
    }

    public void setParameterName(@NotNull String parameterName) {
        this.parameterName = parameterName;
    }

    public @NotNull String getParameterDescription() {
        return parameterDescription;
    }

    public void setParameterDescription(@NotNull String parameterDescription) {
        this.parameterDescription = parameterDescription;
    }

    public int getActionNodeIndex() {
        return actionNodeIndex;
    }

    public void setActionNodeIndex(int actionNodeIndex) {
        // The value is stored and written as given, with no range check.
        this.actionNodeIndex = actionNodeIndex;
    }

    // *******************************************


    @Override
    public void accept(@NotNull AcEvalExprVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public @Nullable AcBlockLookupParameter getSameObject(@NotNull Drawing targetDrawing) {
        // No matching parameter is looked up in the target drawing; null is returned for any
        // drawing.
        return null;
    }

    @Override
    protected @NotNull AcBlockLookupParameter create(@NotNull Drawing drawingContext) {
        // Returns a new, empty parameter bound to the given drawing.
        return new AcBlockLookupParameter(drawingContext);
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion forVersion) {
        // Class registration is requested for every version.
        return true;
    }

    @Override
    public @NotNull EnumBitMask<CapabilityFlags> getCapabilityFlags() {
        return AcEvalGraph.CAPABILITY_FLAGS;
    }

    @Override
    public @NotNull MissingSeverity getMissingSeverity() {
        return MissingSeverity.Venial;
    }

    @Override
    public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        return PrivacyLeakFlags.NAMES;
    }

    @Override
    public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return PrivacyLeakFlags.NAMES;
    }

    @Override
    public @NotNull String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    @Override
    public @Nullable String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

}
