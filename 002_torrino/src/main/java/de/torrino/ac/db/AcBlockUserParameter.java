package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

/**
 * Little companion class for an {@link AcBlockParameter .dwg} parameter.
 * The most important/useful information is the value of this parameter
 * which can be obtained by {@link #getValue()}.
 * <br><br>
 * AutoCAD Class name: {@value AUTOCAD_CLASS_NAME}<br>
 * DXF Record Name: {@value DXF_RECORD_NAME}
 */
public class AcBlockUserParameter extends AcBlock1PtParameter<AcBlockUserParameter> {

    /** DXF Record name */
    public static final String DXF_RECORD_NAME = "BLOCKUSERPARAMETER";

    /** AutoCAD Class name */
    public static final String AUTOCAD_CLASS_NAME = "AcDbBlockUserParameter";


    /**
     * Raw DXF group 90 value, written back unchanged; any value other than 0 triggers a warning on
     * read.
     */
    private int parameterType;

    @Nullable
    private AcHandle variableHandle;

    @NotNull
    private String variableName = "";

    /**
     * Starts as the NULL variant, so a record without a 309 group still writes a one-line value.
     */
    @NotNull
    private AcEvalExpr.EvalVariant value = AcEvalExpr.EvalVariant.NULL;

    /**
     * Stored by ordinal, so the enum constant order below is the DXF group 170 encoding.
     */
    @NotNull
    private ParameterValueType parameterValueType = ParameterValueType.Distance;

    /**
     * Constructs a new <code>AcBlockUserParameter</code>
     * and assigns it the given drawing.
     *
     * @param drawing the drawing to assign the user parameter to.
     */
    public AcBlockUserParameter(@NotNull Drawing drawing) {
        super (drawing);
    }

    /**
     * Builds the parameter from an evaluation graph node, keeping the DXF record type it was read
     * under.
     */
    public AcBlockUserParameter(@NotNull AcEvalGraph.Node node, @NotNull String dxfRecordType) {
        super (node, dxfRecordType);
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> srcObject, @NotNull CloneContext context) {
        super.deepCopyFrom(srcObject, context);

        AcBlockUserParameter srcParameter = (AcBlockUserParameter)srcObject;
        this.parameterType = srcParameter.parameterType;
        if (srcParameter.variableHandle != null) {
            // The handle is only known once the referenced object has been cloned, so it is filled
            // in by the listener.
            context.addCloneListener(srcParameter.variableHandle, CloneContext.CloneCreation.SharedCreate, (oldHandle, newObject) -> this.variableHandle = newObject);
        }
        this.variableName = srcParameter.variableName;
        // The value is copied so that changing the copy's value does not touch the source.
        this.value = srcParameter.value.getCopy();
        this.parameterValueType = srcParameter.parameterValueType;
    }

    @Override
    public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState readState) {
        if (readState.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            switch (groupCode) {
                // Marker and application groups must reach the superclass even inside this class,
                // so it keeps track of subclass state.
                case 100:
                case 1001:
                    // subclass markers and application names are left to super
                    return super.setGroup(groupCode, value, readState);
                case 301:
                    // variable name
                    this.variableName = value;
                    return true;
                case 309:
                    // variable
                    this.value = AcEvalExpr.EvalVariant.fromOneLine(value);
                    return true;
                // The handle may name an object not read yet, so it is resolved later by the read
                // state.
                case 330:
                    // Soft-Pointer ID
                    readState.addHandleResolver(AcHandle.parseHandle(value), handle -> this.variableHandle = handle);
                    return true;
                default:
                    // all other cases not mine
            }
            // An unknown group inside this class is reported as not consumed rather than passed
            // up.
            return false;
        }
        else {
            return super.setGroup(groupCode, value, readState);
        }
    }

    @Override
    public boolean setGroup(short groupCode, short value, @NotNull DxfReadState readState) {
        if (readState.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            switch (groupCode) {
                case 170:
                    // value type
                    this.parameterValueType = ParameterValueType.fromInternal(value, this.parameterValueType);
                    return true;
                default:
                    // all other cases not mine
            }
            return false;
        }
        else {
            return super.setGroup(groupCode, value, readState);
        }
    }

    @Override
    public boolean setGroup(short groupCode, int value, @NotNull DxfReadState readState) {
        if (readState.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            switch (groupCode) {
                case 90:
                    // Parameter Type
                    this.parameterType = value;
                    // Only 0 is expected here; other values are kept but may break later reading.
                    if (value != 0) {
                        Debug.warn("Parameter type %0 may result in later read error!", value);
                    }
                    return true;
                default:
                    // all other cases not mine
            }
            return false;
        }
        else {
            return super.setGroup(groupCode, value, readState);
        }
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
        writer.writeInt32(90, parameterType);
        // The handle may be null here; the writer is given it as is.
        writer.write(330, variableHandle);
        writer.write(301, variableName);
        writer.write(309, value.asOneLine());
        // Written as an ordinal, e.g. Angle becomes 4, which the reader turns back through
        // fromInternal.
        writer.writeInt16(170, parameterValueType.ordinal());
    }

    public int getParameterType() {
        return parameterType;
    }

    public void setParameterType(int parameterType) {
        this.parameterType = parameterType;
    }

    @Nullable
    public AcHandle getVariableHandle() {
        return variableHandle;
    }

    public void setVariableHandle(@Nullable AcHandle variableHandle) {
        this.variableHandle = variableHandle;
    }

    @NotNull
    public String getVariableName() {
        return variableName;
    }

    public void setVariableName(@NotNull String variableName) {
        this.variableName = variableName;
    }

    @NotNull
    public AcEvalExpr.EvalVariant getValue() {
        return value;
    }

    public void setValue(@NotNull AcEvalExpr.EvalVariant value) {
        this.value = value;
    }

    @NotNull
    public ParameterValueType getParameterValueType() {
        return parameterValueType;
    }

    public void setParameterValueType(@NotNull ParameterValueType parameterValueType) {
        this.parameterValueType = parameterValueType;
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
    public AcBlockUserParameter getSameObject(@NotNull Drawing to) {
        // Always null, so this parameter is never matched to an object in another drawing.
        return null;
    }

    @Override
    @NotNull
    protected AcBlockUserParameter create(@NotNull Drawing drawing) {
        return new AcBlockUserParameter(drawing);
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

    /**
     * Constant order is the DXF encoding: Distance 0, Area 1, Volume 2, Number 3, Angle 4, Text 5.
     * Do not reorder.
     */
    public enum ParameterValueType {
        Distance,
        Area,
        Volume,
        Number,
        Angle,
        Text;

        private static final ParameterValueType[] VALUES = values();

        @Nullable
        public static ParameterValueType fromInternal(int internalValue) {
            return Enums.getEnumFromOrdinal(VALUES, internalValue);
        }

        @NotNull
        public static ParameterValueType fromInternal(int internalValue, @NotNull ParameterValueType defaultValue) {
            return Enums.getEnumFromOrdinal(VALUES, internalValue, defaultValue);
        }
    }
}
