package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.EnumBitMask;

import java.util.function.Consumer;

/**
 * This class contains data for a named color.
 * <p>First, the object stores a color index (1..255).</p>
 * <p>Second, the object stores an explicit color, which may be part
 * of a color book. The name for this is specified using the <code>colorBookName</code> field.</p>
 * <p>When the color index is valid it is used for the reference color, see {@link #getReferenceColor()}.</p>
 */
public class AcDbColor extends AcNamedObject<AcDbColor> {

    /**
     * Record name for DXF output, also used as the prefix of the property-change names below.
     */
    public static final String DXF_RECORD_NAME = "DBCOLOR";
    public static final String AUTOCAD_CLASS_NAME = "AcDbColor";
    /**
     * Resolves to "DBCOLOR.associatedColorIndex".
     */
    public static final String PROPERTY_ASSOCIATED_COLOR_INDEX = DXF_RECORD_NAME + ".associatedColorIndex";
    public static final String PROPERTY_COLOR = DXF_RECORD_NAME + ".color";

    /**
     * Classic color index; the setter accepts only 1..255, but DXF reading and the main
     * constructor store any value, so readers must handle values outside that range.
     */
    private short associatedColorIndex;

    @NotNull
    private AcColor color;

    @NotNull
    private String colorBookName;


    /**
     * Starts with the default color, an empty color book name, and index 0, which
     * getReferenceColor treats as out of range.
     */
    AcDbColor(@NotNull Drawing drawing) {
        super(drawing);
        color = AcColor.DEFAULT_COLOR;
        colorBookName = "";
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> from, @NotNull CloneContext context) {
        super.deepCopyFrom(from, context);
        // This cast assumes the deep copy always comes from another AcDbColor.
        final AcDbColor fromDbColor = (AcDbColor) from;
        this.associatedColorIndex = fromDbColor.associatedColorIndex;
        // The color and name are shared with the source object, not duplicated.
        this.color = fromDbColor.color;
        this.colorBookName = fromDbColor.colorBookName;
    }

    @Override
    @Nullable
    public AcDbColor getSameObject(@NotNull final Drawing drawing) {
        // Matches objects across drawings by name only, so a color with the same name in the other
        // drawing counts as the same object even if its values differ.
        return drawing.getNamedColor(getName());
    }

    @NotNull
    @Override
    protected AcDbColor create(@NotNull Drawing drawing) {
        return null;
    }

    /**
     * The name is also used as the color book name; colorIndex is narrowed to short without a
     * range check.
     */
    public AcDbColor(@NotNull Drawing drawing, @NotNull String name, int color, int colorIndex) {
        super(name, drawing);
        this.color = AcColor.fromArgbColor(color);
        this.associatedColorIndex = (short) colorIndex;
        this.colorBookName = name;
    }

    public AcDbColor(@NotNull Drawing drawing, @NotNull String name, int color) {
        // Derives the index from the closest classic color to the given ARGB value.
        this(drawing, name, color, AcIndexedColors.CLASSIC_COLORS.getBestMatchingColorIndex(color));
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        // A class-registry entry is needed only for R13 and newer files.
        return version.isR13orNewer();
    }

    public short getAssociatedColorIndex() {
        return associatedColorIndex;
    }

    public void setAssociatedColorIndex(int associatedColorIndex) {
        // Rejects 0 and anything above 255; the field is left unchanged when the value is
        // rejected.
        if (associatedColorIndex < 1 || associatedColorIndex > 255) {
            throw new IllegalArgumentException("Color index may only have values between 1 and 255!");
        } else {
            final short oldIndex = this.associatedColorIndex;
            this.associatedColorIndex = (short) associatedColorIndex;
            // Listeners are notified only when the value really changes.
            if (oldIndex != this.associatedColorIndex) {
                firePropertyChange(PROPERTY_ASSOCIATED_COLOR_INDEX, oldIndex, this.associatedColorIndex);
            }
        }
    }

    /**
     * This field contains an absolute color to be used. This color may be a regular RGB color, but
     * may also have the special representations used by AC (see {@link AcColor}).
     *
     * @return value of <tt>color</tt>
     */
    @NotNull
    public AcColor getColor() {
        return color;
    }

    public void setColor(@NotNull AcColor color) {
        // Uses equals and not identity, so setting an equal color fires no event.
        if (!color.equals(this.color)) {
            AcColor old = this.color;
            this.color = color;
            firePropertyChange(PROPERTY_COLOR, old, color);
        }
    }

    /**
     * Get the actual color to be used.<br>
     * Its index is taken from <tt>associatedColorIndex</tt> if that is a valid index (1..255),
     * else it is the best matching index for <tt>color</tt>.
     * The colorbook is used as indicated by <tt>colorBookName</tt>
     *
     * @return reference color
     */
    @NotNull
    public AcColor getReferenceColor() {
        // An index outside 1..255, such as the initial 0, falls back to the best classic match for
        // the stored RGB value.
        final short colorIndex = this.associatedColorIndex;
        final int color = this.color.getValue();
        return AcColor.getAcColor(
                (colorIndex < 1 || colorIndex > 255)
                        ? AcIndexedColors.CLASSIC_COLORS.getBestMatchingColorIndex(color)
                        : colorIndex,
                color, 0, colorBookName);
    }

    /**
     * Sets a color and fixes the color index to that color.
     *
     * @param color the new color.
     */
    public void setColorAndFixIndex(@NotNull AcColor color) {
        // Because setColor runs first, listeners see the new color before the index follows it,
        // which gives two separate change events.
        setColor(color);
        // Can throw if the best matching index lies outside 1..255, in which case the color has
        // already been changed.
        setAssociatedColorIndex(AcIndexedColors.CLASSIC_COLORS.getBestMatchingColorIndex(
                color.getArgb(AcIndexedColors.CLASSIC_COLORS)));
    }

    @NotNull
    public String getColorBookName() {
        return colorBookName;
    }

    public void setColorBookName(@NotNull String colorBookName) {
        // Unlike the other setters, this one fires no property change event.
        this.colorBookName = colorBookName;
    }

    // ================================================================
    // read support for class data
    // ================================================================


    @Override
    public boolean setGroup(short groupCode, @NotNull String s, @NotNull DxfReadState state) {
        switch (groupCode) {
            case 430:
                // Group 430 holds the color book name.
                colorBookName = s;
                return true;
            default:
                return super.setGroup(groupCode, s, state);
        }
    }

    @Override
    public boolean setGroup(short groupCode, short value, @NotNull DxfReadState state) {
        switch (groupCode) {
            case 62:
                // Group 62 holds the index and is stored raw, without the 1..255 check the setter
                // applies.
                associatedColorIndex = value;
                return true;
            default:
                return super.setGroup(groupCode, value, state);
        }
    }

    @Override
    public boolean setGroup(short groupCode, int value, @NotNull DxfReadState state) {
        switch (groupCode) {
            case 420:
                // Group 420 holds the packed color value; it goes through setColor and so fires a
                // change event during reading.
                setColor(AcColor.fromShortcut(value, AcColor.DEFAULT_COLOR));
                return true;
            default:
                return super.setGroup(groupCode, value, state);
        }
    }

    // ================================================================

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
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        // write object intro
        writePreamble(writer);

        // Color data is written only for 2004 and newer output; older versions get the preamble
        // and EED only.
        if (writer.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2004)) {
            writer.writeInt16(62, associatedColorIndex);
            writer.writeInt32(420, color.getShortcut());
            writer.write(430, colorBookName);
        }

        // write possible EED and embedded objects
        writeEEDAndUnknownEmbeddedObjects(writer);
    }

    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> consumer) {
        super.collectProperties(consumer);

        consumer.accept(ObjectPropertyInfo.get("infDBCOLORname", getName()));
        // The book name is listed only when it is not empty.
        if (!colorBookName.isEmpty()) {
            consumer.accept(ObjectPropertyInfo.get("infDBCOLORbookName", colorBookName));
        }
        consumer.accept(ObjectPropertyInfo.get("infDBCOLORrgbValue", color, 420));
        consumer.accept(ObjectPropertyInfo.get("infDBCOLORaci", AcColor.fromIndex(associatedColorIndex), 62));
    }

    // ================================================================
    // NamedObject implementation stuff
    // ================================================================

    /**
     * Check whether the name of this color clashes with another color.
     *
     * @return the clash status
     */
    @NotNull
    @Override
    public NamedObject.ClashStatus checkClash() {
        //noinspection ConstantConditions
        return isClashing(getName()) ? NamedObject.ClashStatus.ForbiddenClash : NamedObject.ClashStatus.NoClash;
    }

    /**
     * Checks whether this object would clash with another object in
     * the current drawing if its name were set to <code>testName</code>.<br>
     * @param testName the name to be tested.
     * @return <code>true</code> if this object would clash that the requested name.
     */
    @Override
    public boolean isClashing(@NotNull String testName) {
        // Names are checked against the "ACAD_COLOR" dictionary of the drawing.
        return isClashing(getDrawing(), "ACAD_COLOR", testName);
    }



    @Override
    public void accept(@NotNull AcObjectVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    protected AcDbColor createAndRegisterDeepClone(@NotNull CloneContext context, @NotNull Drawing to) {
        // The clone is added to the target drawing's colors only if it is not yet active and the
        // drawing has an objects section.
        AcDbColor deepClone = getDeepClone(context);
        if (!deepClone.isActive()) {
            final AcObjects objects = to.getObjects();
            if (objects != null) {
                objects.getColors().add(deepClone);
            }
        }
        return deepClone;
    }

    @Override
    void addedToDict(@NotNull AcDictionary dict, @NotNull String key) {
        super.addedToDict(dict, key);
        // The name always follows the dictionary key, so renaming the key renames the color.
        setName(key);
    }

    @Override
    @NotNull
    public MissingSeverity getMissingSeverity() {
        // A missing color is counted as a minor problem.
        return MissingSeverity.Venial;
    }

    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        // The name is flagged as possibly leaking private data in both DWG and DXF output.
        return getBasicPrivacyLeakFlags()
                .set(PrivacyLeakFlags.Name);
    }

    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return getBasicPrivacyLeakFlags()
                .set(PrivacyLeakFlags.Name);
    }
}
