package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.util.function.Consumer;

/**
 * A dictionary variable object.
 * Dictionary variable objects store system variable settings.
 */
public class AcDictionaryVariable extends AcObject<AcDictionaryVariable> {

    /** object record name in DXF file */
    public static final String DXF_RECORD_NAME = "DICTIONARYVAR";

    /** subclass marker of this class when writing DXF. */
    public static final String DXF_AUTOCAD_CLASS_NAME = "DictionaryVariables";

    /** class name in AutoCAD */
    public static final String AUTOCAD_CLASS_NAME = "AcDbDictionaryVar";

    /**
     * Names of system variables whose settings can be stored as dictionary variables; this class
     * itself never reads them.
     */
    @SuppressWarnings("unused") public static final String NAME_ANNOTATIVE_DRAWING = "ANNOTATIVEDWG";
    @SuppressWarnings("unused") public static final String NAME_ANNOTATIONS_ALL_VISIBLE = "ANNOALLVISIBLE";
    @SuppressWarnings("unused") public static final String NAME_CURRENT_ANNOTATION_SCALE = "CANNOSCALE";
    @SuppressWarnings("unused") public static final String NAME_CURRENT_MLEADER_STYLE = "CMLEADERSTYLE";
    @SuppressWarnings("unused") public static final String NAME_CURRENT_TABLE_STYLE = "CTABLESTYLE";
    @SuppressWarnings("unused") public static final String NAME_CURRENT_VIEW_DETAIL_STYLE = "CVIEWDETAILSTYLE";
    @SuppressWarnings("unused") public static final String NAME_CURRENT_VIEW_SECTION_STYLE = "CVIEWSECTIONSTYLE";
    @SuppressWarnings("unused") public static final String NAME_ASSOCIATIVE_DIMENSIONS_SETTING = "DIMASSOC";
    @SuppressWarnings("unused") public static final String NAME_HIDE_TEXT = "HIDETEXT";
    @SuppressWarnings("unused") public static final String NAME_HP_COLOR = "HPCOLOR";
    @SuppressWarnings("unused") public static final String NAME_HP_LAYER = "HPLAYER";
    @SuppressWarnings("unused") public static final String NAME_HP_TRANSPARENCY = "HPTRANSPARENCY";
    @SuppressWarnings("unused") public static final String NAME_LAYER_EVAL = "LAYEREVAL";
    @SuppressWarnings("unused") public static final String NAME_LAYER_NOTIFY = "LAYERNOTIFY";
    @SuppressWarnings("unused") public static final String NAME_LIGHTING_UNITS = "LIGHTINGUNITS";
    @SuppressWarnings("unused") public static final String NAME_MODEL_SPACE_LT_SCALE = "MSLTSCALE";
    @SuppressWarnings("unused") public static final String NAME_PAPER_SPACE_LT_SCALE = "PSLTSCALE";

    /**
     * No capability flags are set for this object type; the same shared mask is returned by
     * getCapabilityFlags.
     */
    static final EnumBitMask<CapabilityFlags> CAPABILITY_FLAGS = CapabilityFlags.NONE;

    /** The scheme number. */
    private short schemeNumber;

    /**
     * The value of the dictionary variable. All values are stored in a string.
     */
    @NotNull
    private String value;

    /**
     * Constructs a new dictionary variable object.
     *
     * @param drawing the drawing to reference
     */
    public AcDictionaryVariable(@NotNull final Drawing drawing) {
        super(drawing);
        // Keeps value non-null, as the field's annotation and getValueAsBool's string switch
        // require.
        value = "";
    }

    public AcDictionaryVariable(@NotNull final Drawing drawing, @NotNull final String value) {
        super(drawing);
        this.value = value;
    }

    @Override
    protected void deepCopyFrom(@NotNull final AcHandledObject<?> obj, @NotNull final CloneContext context) {
        super.deepCopyFrom(obj, context);
        final AcDictionaryVariable that = (AcDictionaryVariable) obj;
        // Both fields are plain values, a short and an immutable String, so no clone listener is
        // needed, unlike handle fields.
        this.schemeNumber = that.schemeNumber;
        this.value = that.value;
    }

    @Override
    @Nullable
    public AcDictionaryVariable getSameObject(@NotNull final Drawing ac) {
        return null;  // TODO
    }

    @Override
    @NotNull
    protected AcDictionaryVariable create(@NotNull final Drawing drawing) {
        return new AcDictionaryVariable(drawing);
    }

    /**
     * Gets the scheme number.
     * <i>(gc 280r)</i>
     *
     * @return the scheme number
     */
    public int getSchemeNumber() {
        // The stored short is widened to int; the setter takes a short, so the range stays
        // -32768..32767.
        return schemeNumber;
    }

    /**
     * Sets the scheme number.
     * <i>(gc 280w)</i>
     *
     * @param schemeNumber the scheme number to use
     */
    public void setSchemeNumber(final short schemeNumber) {
        this.schemeNumber = schemeNumber;
    }

    /**
     * Gets the value (group code 1), which is stored as a String.
     * <i>(gc 1r)</i>
     *
     * @return the string containing the value.
     */
    @NotNull
    public String getValue() {
        return value;
    }

    /**
     * Sets the value as string.
     * <i>(gc 1w)</i>
     *
     * @param value the value to store; no checks are done
     */
    public void setValue(@NotNull final String value) {
        this.value = value;
    }

    /**
     * Gets the value as an integer.
     * If the string contains a valid integer, that is returned, otherwise {@code defaultValue} is returned.
     *
     * @param defaultValue the default value to return if the stored value cannot be parsed
     * @return the value as an integer
     */
    public int getValueAsInt(final int defaultValue) {
        try {
            // Integer.parseInt accepts an optional sign but no whitespace or decimal point, so
            // "12" gives 12 while " 12" or "1.5" give defaultValue.
            return Integer.parseInt(getValue());
        } catch (final NumberFormatException ex) {
            // Every unparsable value is logged before the default is returned.
            Debug.error(ex);
            return defaultValue;
        }
    }

    /**
     * Gets the value as a double.
     * If the string contains a valid double, that is returned, otherwise {@code defaultValue} is returned.
     *
     * @param defaultValue the default value to return if the stored value cannot be parsed
     * @return the value as a double
     * @see #setValue(String)
     */
    public double getValueAsDouble(final double defaultValue) {
        try {
            // Double.parseDouble trims surrounding whitespace and accepts exponents, so " 1e3"
            // gives 1000.0 where the int getter would fall back.
            return Double.parseDouble(this.value);
        } catch (final NumberFormatException ex) {
            Debug.error(ex);
            return defaultValue;
        }
    }


    /**
     * String encoding of booleans shared by getValueAsBool and setBooleanValue.
     */
    public static final String VALUE_FALSE = "0";
    public static final String VALUE_TRUE = "1";

    /**
     * Gets the value as a boolean.
     * {@code true} corresponds to "1", {@code false} to "0".
     * Any other value results in {@code defaultValue}.
     *
     * @param defaultValue the default value to return if the stored value is neither "0" nor "1"
     * @return the value as a boolean
     * @see #setBooleanValue(boolean)
     * @see #setValue(String)
     */
    public boolean getValueAsBool(final boolean defaultValue) {
        // Only an exact match counts, so "true", " 1" or "01" all yield defaultValue.
        switch (value) {
        case VALUE_FALSE:
            return false;
        case VALUE_TRUE:
            return true;
        default:
            return defaultValue;
        }
    }

    /**
     * Sets the value to be either "0" (corresponding to {@code false}),
     * or "1" (meaning {@code true}).
     *
     * @param value the value as a boolean
     * @see #getValueAsBool(boolean)
     */
    public void setBooleanValue(final boolean value) {
        setValue(value ? VALUE_TRUE : VALUE_FALSE);
    }

    @Override
    protected boolean needsClassRegister(@NotNull final AcVersion version) {
        return true;  // TODO: check!
    }

    @Override
    @NotNull
    public EnumBitMask<CapabilityFlags> getCapabilityFlags() {
        return CAPABILITY_FLAGS;
    }

    @Override
    public boolean setGroup(final short groupCode, final short shortValue, @NotNull final DxfReadState dxfReadState) {
        switch (groupCode) {
            case 280:
                // Group code 280 carries the scheme number as a 16-bit value.
                schemeNumber = shortValue;
                return true;

            default:
                return super.setGroup(groupCode, shortValue, dxfReadState);
        }
    }

    @Override
    public boolean setGroup(final short groupCode, @NotNull final String value, @NotNull final DxfReadState dxfReadState) {
        switch (groupCode) {
            case 1:
                // Group code 1 carries the value text, stored without any check.
                this.value = value;
                return true;

            default:
                return super.setGroup(groupCode, value, dxfReadState);
        }
    }

    @Override
    @NotNull
    public String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    @Override
    @NotNull
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    @Override
    public void write(@NotNull final ExtendedDxfWriter writer) throws AcException {
        // Groups are written as 280 first, then 1; the reader matches by group code, so it also
        // accepts them in either order.
        writePreamble(writer, false);
        writeSubclassMarker(writer, DXF_AUTOCAD_CLASS_NAME);
        writer.writeInt16(280, schemeNumber);
        writer.write(1, getValue());
        writeEEDAndUnknownEmbeddedObjects(writer);
        // TODO: Check
    }

    @Override
    public void collectProperties(@NotNull final Consumer<PropertyInfo> c) {
        super.collectProperties(c);
        c.accept(ObjectPropertyInfo.get("infDICTIONARYVARscheme", schemeNumber, 280));
        c.accept(ObjectPropertyInfo.get("infDICTIONARYVARvalue", value, 1));
    }

    @Override
    public void accept(@NotNull final AcObjectVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    @NotNull
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Substantial;
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        // The value is free text and may carry user content, hence the Text flag, set the same way
        // for DWG and DXF.
        return getBasicPrivacyLeakFlags().set(PrivacyLeakFlags.Text);
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return getBasicPrivacyLeakFlags().set(PrivacyLeakFlags.Text);
    }
}
