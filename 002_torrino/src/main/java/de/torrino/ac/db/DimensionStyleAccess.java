/*
 * Gives typed get and set access to the dimension-style values kept in a DimStyleSettings store,
 * where each value is a DXF group looked up by its variable name. Each public getter calls one
 * private reader that turns the stored group into a short, double, boolean, enum, string or
 * drawing object, and falls back to a default when the group is absent. Many defaults depend on
 * whether the drawing uses the imperial or metric environment, which is read once in the
 * constructor. Each setter wraps the value in a new group and passes it through setGroup or
 * setReferenceValue, which warn when the drawing's version does not define the variable but still
 * store it. References to line types and blocks are kept either as names or as handle strings,
 * chosen by the forHeader flag and the drawing version.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcSettings;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.groups.DxfFloatGroup;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfInt16Group;
import de.torrino.ac.db.groups.DxfStringGroup;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Angle;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

/**
 * Accessor class to get typed access to dimension style settings.
 */
public class DimensionStyleAccess {

    public static final short FORWARD_TO_STANDARD = -1;
    /**
     * Most defaults below come in imperial and metric pairs, and getters pick one member of a pair
     * from imperialMetrics whenever the store has no group for the variable.
     */
    public static final short DEFAULT_ALTERNATE_UNIT_DECIMAL_PLACES_IMPERIAL = 2;
    public static final short DEFAULT_ALTERNATE_UNIT_DECIMAL_PLACES_METRIC = 3;
    /**
     * The two alternate-unit scale factors are reciprocals of each other: 25.4 times
     * 0.03937007874016 is about 1.0.
     */
    public static final double DEFAULT_ALTERNATE_UNIT_SCALE_FACTOR_IMPERIAL = 25.4;
    public static final double DEFAULT_ALTERNATE_UNIT_SCALE_FACTOR_METRIC = 0.03937007874016;
    public static final short DEFAULT_ALTERNATE_UNIT_TOLERANCE_DECIMAL_PLACES_IMPERIAL = 2;
    public static final short DEFAULT_ALTERNATE_UNIT_TOLERANCE_DECIMAL_PLACES_METRIC = 3;
    public static final double DEFAULT_ARROW_SIZE_IMPERIAL = 0.18;
    public static final double DEFAULT_ARROW_SIZE_METRIC = 2.5;
    public static final double DEFAULT_CENTER_MARK_SIZE_IMPERIAL = 0.09;
    public static final double DEFAULT_CENTER_MARK_SIZE_METRIC = 2.5;
    public static final short DEFAULT_NUMBER_OF_DECIMAL_PLACES_IMPERIAL = 4;
    public static final short DEFAULT_NUMBER_OF_DECIMAL_PLACES_METRIC = 2;
    public static final double DEFAULT_DIMENSION_LINE_INCREMENT_IMPERIAL = 0.38;
    public static final double DEFAULT_DIMENSION_LINE_INCREMENT_METRIC = 3.75;
    /**
     * The decimal separator is stored as a 16-bit character code in a short group, so these char
     * defaults are widened to short before being used as fallbacks.
     */
    public static final char DEFAULT_DECIMAL_SEPARATOR_IMPERIAL = '.';
    public static final char DEFAULT_DECIMAL_SEPARATOR_METRIC = ',';
    public static final double DEFAULT_EXTENSION_LINE_EXTENSION_IMPERIAL = 0.18;
    public static final double DEFAULT_EXTENSION_LINE_EXTENSION_METRIC = 1.25;
    public static final double DEFAULT_EXTENSION_LINE_OFFSET_IMPERIAL = 0.0625;
    public static final double DEFAULT_EXTENSION_LINE_OFFSET_METRIC = 0.625;
    public static final double DEFAULT_DIMENSION_LINE_GAP_IMPERIAL = 0.09;
    public static final double DEFAULT_DIMENSION_LINE_GAP_METRIC = 0.625;
    /**
     * Backing store for every read and write; this class keeps no values of its own, so several
     * accessors over the same settings object see each other's changes.
     */
    @NotNull
    private final DimStyleSettings settings;
    @NotNull
    private final Drawing drawing;
    @NotNull
    private final AcVersion version;
    /**
     * Captured once at construction, so a later change of the drawing's metric environment does
     * not change the defaults this instance returns.
     */
    private final boolean imperialMetrics;
    /**
     * When true, line types and blocks are stored by name; when false, handle strings are used for
     * line types, and for blocks only from version 2000 on.
     */
    private final boolean forHeader;

    /**
     * Takes its version and metric environment from the drawing at construction time; every later
     * lookup of line types, blocks, handles and text styles goes through the same drawing.
     */
    public DimensionStyleAccess(@NotNull final DimStyleSettings settings, @NotNull final Drawing drawing, final boolean forHeader) {
        this.settings = settings;
        this.drawing = drawing;
        this.version = drawing.getVersion();
        this.imperialMetrics = drawing.getSettings().getMetricEnvironment() == AcSettings.MetricEnvironment.Imperial;
        this.forHeader = forHeader;
    }

    /**
     * Booleans are stored as 16-bit integers, so any non-zero value reads as true; for example a
     * stored 2 gives true and a stored 0 gives false.
     */
    private boolean getBooleanValue(@NotNull final String name, final boolean defaultValue) {
        return getShortValue(name, defaultValue ? (short)1 : 0) != 0;
    }

    /**
     * Checks the variable name against the drawing header for the current version; an unknown name
     * only logs a warning and the group is stored anyway, so writing never fails on version
     * grounds.
     */
    private void setGroup(@NotNull final String name, @NotNull final DxfGroup group) {
        if (!drawing.requireHeader().isDefinedInCurrentVersion(name)) {
            Debug.warn("Setting %0 for version not supporting it!", name);
        }
        settings.setGroup(name, group);
    }

    /**
     * Writes one of the two shared constant groups from AcHeader, so no new group object is
     * created per boolean write.
     */
    private void setBooleanValue(@NotNull final String name, final boolean value) {
        setGroup(name, (value ? AcHeader.GROUP_TRUE : AcHeader.GROUP_FALSE));
    }

    /**
     * An absent group yields the default; a group of another type makes the cast fail, which is
     * logged and also yields the default, so callers never see the exception.
     */
    private short getShortValue(@NotNull final String name, final short defaultValue) {
        try {
            final DxfInt16Group group = (DxfInt16Group)settings.getGroup(name);
            if (group == null) return defaultValue;
            return group.getValue();
        } catch (final ClassCastException e) {
            Debug.error(e);
        }
        return defaultValue;
    }

    /**
     * Every short value is written with group code 70 whatever the variable, and the int argument
     * is cut to 16 bits by the cast, so 70000 would be stored as 4464.
     */
    private void setShortValue(@NotNull final String name, final int value) {
        setGroup(name, new DxfInt16Group((short)70, (short)value));
    }

    /**
     * Same fallback rule as getShortValue: missing group or a group that is not a float group both
     * return the supplied default.
     */
    private double getDoubleValue(@NotNull final String name, final double defaultValue) {
        try {
            final DxfFloatGroup group = (DxfFloatGroup)settings.getGroup(name);
            if (group == null) return defaultValue;
            return group.getValue();
        } catch (final ClassCastException e) {
            Debug.error(e);
        }
        return defaultValue;
    }

    /**
     * All double values are written with group code 40, independent of the variable name.
     */
    private void setDoubleValue(@NotNull final String name, final double value) {
        setGroup(name, new DxfFloatGroup((short)40, value));
    }

    /**
     * Reads the stored short as an index into values; a value below zero or at or past
     * values.length is replaced by defaultValue, for example 7 with a four-element array gives
     * values[defaultValue]. The default itself must be a valid index, otherwise the array access
     * throws.
     */
    private <E> E getEnumValue(@NotNull final String name, @NotNull E[] values, int defaultValue) {
        int index = getShortValue(name, (short)defaultValue);
        if (index < 0 || index >= values.length) index = defaultValue;
        return values[index];
    }

    /**
     * Accepts a group of any type and returns its content as text, so unlike the numeric readers
     * it never falls back because of a type mismatch.
     */
    @NotNull
    private String getStringValue(@NotNull final String name, @NotNull final String defaultValue) {
        final DxfGroup group = settings.getGroup(name);
        return (group != null) ? group.getContentAsString() : defaultValue;
    }

    /**
     * The caller chooses the group code, because the same variable is written with different codes
     * depending on whether it holds a name or a handle.
     */
    private void setStringValue(@NotNull final String name, final short code, @NotNull final String value) {
        setGroup(name, new DxfStringGroup(code, value));
    }

    /**
     * Performs the same version check as setGroup, then hands the object itself, or null, to the
     * three-argument store method instead of building a group here.
     */
    private <T extends AcHandledObject<T> & NamedObject> void setReferenceValue(@NotNull final String name,
                                                                                final short code, @Nullable final T value) {
        if (!drawing.requireHeader().isDefinedInCurrentVersion(name)) {
            Debug.warn("Setting %0 for version not supporting it!", name);
        }

        settings.setGroup(name, code, value);
    }

    /**
     * Gets the angular dimension digits.
     * For version 2000 and newer a non-negative value set in the settings is returned.
     * Otherwise we fall back to the default (linear) digits.
     * @return the digits
     */
    public short getAngularDimensionDigits() {
        // From version 2000 on a stored DIMADEC of zero or more wins; a negative value, a missing
        // group or an older version all fall through to the linear DIMDEC digits, for example
        // DIMADEC -1 with DIMDEC 2 returns 2.
        if (version.isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
            final DxfGroup group = settings.getGroup("DIMADEC");
            if (group != null) {
                final short value = ((DxfInt16Group) group).getValue();
                if (value >= 0) {
                    return value;
                }
            }
        }
        // Fallback uses getDimensionDigits, so the result still follows the imperial or metric
        // default when DIMDEC is not set either.
        return getDimensionDigits();
    }

    /**
     * Stores the value as given, including negative values that make the getter use DIMDEC.
     */
    public void setAngularDimensionDigits(final short digits) {
        setShortValue("DIMADEC", digits);
    }

    public boolean isUsingAlternativeUnits() {
        return getBooleanValue("DIMALT", false);
    }

    public void setUsingAlternativeUnits(final boolean using) {
        setBooleanValue("DIMALT", using);
    }

    public short getAlternativeUnitsDecimalPlaces() {
        return getShortValue("DIMALTD", imperialMetrics ? DEFAULT_ALTERNATE_UNIT_DECIMAL_PLACES_IMPERIAL : DEFAULT_ALTERNATE_UNIT_DECIMAL_PLACES_METRIC);
    }

    public void setAlternativeUnitsDecimalPlaces(final short places) {
        setShortValue("DIMALTD", places);
    }

    public double getAlternativeUnitsScaleFactor() {
        return getDoubleValue("DIMALTF", imperialMetrics ? DEFAULT_ALTERNATE_UNIT_SCALE_FACTOR_IMPERIAL : DEFAULT_ALTERNATE_UNIT_SCALE_FACTOR_METRIC);
    }

    public void setAlternativeUnitsScaleFactor(final double scaleFactor) {
        setDoubleValue("DIMALTF", scaleFactor);
    }

    public double getAlternativeUnitsRounding() {
        return getDoubleValue("DIMALTRND", 0.0);
    }

    public void setAlternativeUnitsRounding(final double rounding) {
        setDoubleValue("DIMALTRND", rounding);
    }

    public short getAlternativeUnitsToleranceDecimalPlaces() {
        return getShortValue("DIMALTTD", imperialMetrics ? DEFAULT_ALTERNATE_UNIT_TOLERANCE_DECIMAL_PLACES_IMPERIAL : DEFAULT_ALTERNATE_UNIT_TOLERANCE_DECIMAL_PLACES_METRIC);
    }

    public void setAlternativeUnitsToleranceDecimalPlaces(final short places) {
        setShortValue("DIMALTTD", places);
    }

    @NotNull
    public LinearZeroHandling getAlternativeToleranceZeroHandling() {
        // The stored short is mapped through fromInternal with LinearZeroHandling.DEFAULT as the
        // fallback, so an unknown stored value still yields a non-null handling.
        return LinearZeroHandling.fromInternal(getShortValue("DIMALTTZ", (short)0), LinearZeroHandling.DEFAULT);
    }

    public void setAlternativeToleranceZeroHandling(@NotNull final LinearZeroHandling handling) {
        setShortValue("DIMALTTZ", handling.getInternalValue());
    }

    @NotNull
    public LinearUnitsDisplay getAlternativeLinearUnitsDisplay() {
        // This variant uses the one-argument fromInternal and replaces a null result with DEFAULT,
        // which ends in the same non-null guarantee as the two-argument form used elsewhere.
        final LinearUnitsDisplay display = LinearUnitsDisplay.fromInternal(
                getShortValue("DIMALTU", LinearUnitsDisplay.DEFAULT.getInternalValue()));
        return display != null ? display : LinearUnitsDisplay.DEFAULT;
    }

    public void setAlternativeLinearUnitsDisplay(@NotNull final LinearUnitsDisplay display) {
        setShortValue("DIMALTU", display.getInternalValue());
    }

    @NotNull
    public LinearZeroHandling getAlternativeUnitsZeroHandling() {
        return LinearZeroHandling.fromInternal(getShortValue("DIMALTZ", (short)0), LinearZeroHandling.DEFAULT);
    }

    public void setAlternativeUnitsZeroHandling(@NotNull final LinearZeroHandling handling) {
        setShortValue("DIMALTZ", handling.getInternalValue());
    }

    @NotNull
    public String getAlternativeUnitsPostfix() {
        return getStringValue("DIMAPOST", "");
    }

    public void setAlternativeUnitsPostfix(@NotNull final String postfix) {
        // Postfix strings are written with group code 1.
        setStringValue("DIMAPOST", (short)1, postfix);
    }

    public double getArrowSize() {
        return getDoubleValue("DIMASZ", imperialMetrics ? DEFAULT_ARROW_SIZE_IMPERIAL : DEFAULT_ARROW_SIZE_METRIC);
    }

    public void setArrowSize(final double size) {
        setDoubleValue("DIMASZ", size);
    }

    @NotNull
    public AngularUnits getAngularUnit() {
        // Reads the value as an ordinal, so the order of the AngularUnits constants must match the
        // stored numbers; an out-of-range value gives the first constant.
        return getEnumValue("DIMAUNIT", AngularUnits.values(), 0);
    }

    public void setAngularUnit(@NotNull final AngularUnits units) {
        // Writes the ordinal, the same number getEnumValue later uses as an array index.
        setShortValue("DIMAUNIT", units.ordinal());
    }

    @NotNull
    public EnumBitMask<ZeroHandlingFlags> getAngularDimensionZeroHandling() {
        // Turns the stored short into an enum bit mask; the matching setter is
        // setAngularDimensionZeroHandling further down.
        return ZeroHandlingFlags.fromInternal(getShortValue("DIMAZIN", (short)0));
    }

    public void setFixedExtensionLineLength(final double length) {
        setDoubleValue("DIMFXL", length);
    }

    public double getFixedExtensionLineLength() {
        // Defaults to 1.0 when no DIMFXL group is stored.
        return getDoubleValue("DIMFXL", 1.0);
    }

    public void setUsingFixedExtensionLineLength(final boolean using) {
        setBooleanValue("DIMFXLON", using);
    }

    public boolean isUsingFixedExtensionLineLength() {
        return getBooleanValue("DIMFXLON", false);
    }

    /**
     * Angles below 5 degrees become 5 and angles above 90 become 90, with an error logged; for
     * example 120 degrees is stored as 90.0 and 2 degrees as 5.0. The value is always stored in
     * degrees.
     */
    public void setJoggedRadiusTransverseAngle(@NotNull Angle angle) {
        // values outside 5..90 degrees are clamped to the nearest limit
        if (angle.degrees() < 5.0 || angle.degrees() > 90.0) {
            Debug.error("Invalid value for jogged radius transverse angle: %0", angle);
            if (angle.degrees() < 5.0) {
                angle = Angle.degrees(5.0);
            } else {
                angle = Angle.degrees(90.0);
            }
        }
        setDoubleValue("DIMJOGANG", angle.degrees());
    }

    @NotNull
    public Angle getJoggedRadiusTransverseAngle() {
        // Reads degrees back and defaults to 45 degrees when unset.
        return Angle.degrees(getDoubleValue("DIMJOGANG", 45.0));
    }

    public void setTextBackgroundFillMode(@NotNull final TextBackgroundFillMode mode) {
        // Writes the ordinal, while the getter maps through fromInternal, so the ordinals and the
        // internal values of this enum must agree for a value to read back unchanged.
        setShortValue("DIMTFILL", mode.ordinal());
    }

    @NotNull
    public TextBackgroundFillMode getTextBackgroundFillMode() {
        return TextBackgroundFillMode.fromInternal(getShortValue("DIMTFILL", (short)0), TextBackgroundFillMode.NoBackground);
    }

    public void setTextBackgroundColor(@NotNull final AcColor color) {
        // The colour is reduced to a colour index before storing, and the getter rebuilds an
        // AcColor from that index, so only the index is kept.
        setShortValue("DIMTFILLCLR", color.getBestMatchingColorIndex());
    }

    @NotNull
    public AcColor getTextBackgroundColor() {
        // An unset value reads as index 0 before conversion.
        return AcColor.fromIndex(getShortValue("DIMTFILLCLR", (short)0));
    }

    public void setArcSymbolDisplay(@NotNull final ArcSymbolDisplay display) {
        setShortValue("DIMARCSYM", display.ordinal());
    }

    @NotNull
    public ArcSymbolDisplay getArcSymbolDisplay() {
        // Falls back to AboveText when the stored value is not mapped by fromInternal.
        return ArcSymbolDisplay.fromInternal(getShortValue("DIMARCSYM", (short)0), ArcSymbolDisplay.AboveText);
    }

    /**
     * In header mode the line type is written by name with code 6, otherwise as a handle string
     * with code 345; a null type is stored as an empty string in both modes, which the getter
     * reads back as null.
     */
    public void setDimensionLineType(@Nullable final AcLineType type) {
        if (forHeader) {
            setStringValue("DIMLTYPE", (short)6, type == null ? "" : type.getName());
        } else {
            setStringValue("DIMLTYPE", (short)345, type == null ? "" : type.getHandle().toString());
        }
    }

    @Nullable
    public AcLineType getDimensionLineType() {
        // An empty or missing value means no line type. In header mode the string is looked up as
        // a name in the drawing; otherwise it is parsed as a handle, and a handle the drawing does
        // not know gives null.
        final String name = getStringValue("DIMLTYPE", "");
        if (name.isEmpty()) return null;
        if (forHeader) {
            return drawing.getLineType(name);
        } else {
            // The object behind the handle is converted with getObjectAs to the line-type class.
            final AcHandle handle = drawing.getHandle(AcHandle.parseHandle(name));
            return (handle == null) ? null : handle.getObjectAs(AcLineType.class);
        }
    }

    /**
     * Same name-or-handle scheme as setDimensionLineType, with code 6 for names and code 345 for
     * handles.
     */
    public void setFirstExtensionLineType(@Nullable final AcLineType type) {
        if (forHeader) {
            setStringValue("DIMLTEX1", (short)6, type == null ? "" : type.getName());
        } else {
            setStringValue("DIMLTEX1", (short)345, type == null ? "" : type.getHandle().toString());
        }
    }

    @Nullable
    public AcLineType getFirstExtensionLineType() {
        // Read path mirrors getDimensionLineType, with an empty string meaning no line type.
        final String name = getStringValue("DIMLTEX1", "");
        if (name.isEmpty()) return null;
        if (forHeader) {
            return drawing.getLineType(name);
        } else {
            final AcHandle handle = drawing.getHandle(AcHandle.parseHandle(name));
            return (handle == null) ? null : handle.getObjectAs(AcLineType.class);
        }
    }

    /**
     * Uses code 347 for the handle form, unlike the codes used for the dimension line and the
     * first extension line.
     */
    public void setSecondExtensionLineType(@Nullable final AcLineType type) {
        if (forHeader) {
            setStringValue("DIMLTEX2", (short)6, type == null ? "" : type.getName());
        } else {
            setStringValue("DIMLTEX2", (short)347, type == null ? "" : type.getHandle().toString());
        }
    }

    @Nullable
    public AcLineType getSecondExtensionLineType() {
        // Same lookup as getFirstExtensionLineType, reading DIMLTEX2 instead.
        final String name = getStringValue("DIMLTEX2", "");
        if (name.isEmpty()) return null;
        if (forHeader) {
            return drawing.getLineType(name);
        } else {
            final AcHandle handle = drawing.getHandle(AcHandle.parseHandle(name));
            return (handle == null) ? null : handle.getObjectAs(AcLineType.class);
        }
    }

    public void setTextDirection(@NotNull final TextDirection direction) {
        // Only right-to-left is stored as true; every other direction is stored as false.
        setBooleanValue("DIMTXTDIRECTION", direction == TextDirection.RightToLeft);
    }

    @NotNull
    public TextDirection getTextDirection() {
        // Anything other than a non-zero stored value, including a missing group, reads as
        // left-to-right.
        return getBooleanValue("DIMTXTDIRECTION", false) ? TextDirection.RightToLeft : TextDirection.LeftToRight;
    }

    public void setAngularDimensionZeroHandling(@NotNull final EnumBitMask<ZeroHandlingFlags> mask) {
        // Only the lowest 16 bits of the mask survive, because the low 32 bits are cast to short
        // before storing.
        setShortValue("DIMAZIN", (short)mask.getBitMask().low32());
    }

    @Nullable
    public AcBlock getArrowBlock() {
        // Header storage and versions before 2000 hold the block name; the handle branch below
        // runs only for a non-header store on version 2000 or newer.
        if (forHeader || !version.isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
            // just a name
            final String handle = getStringValue("DIMBLK", "");
            if (!handle.isEmpty()) {
                return drawing.getBlock(handle);
            }
        } else {
            // a handle
            final String handle = getStringValue("DIMBLK", "");
            if (!handle.isEmpty()) {
                // The stored text is parsed as a handle and resolved through the drawing; an
                // unknown handle makes the method return null.
                final long original = AcHandle.parseHandle(handle);
                final AcHandle h = drawing.getHandle(original);
                if (h != null) {
                    return h.getObjectAs(AcBlock.class);
                }
            }
        }
        return null;
    }

    public void setArrowBlock(@Nullable final AcBlock block) {
        // Rejects a block from another drawing before anything is written, since a name or handle
        // only makes sense inside this drawing.
        AcFileObject.checkSameDrawing(drawing, block);
        if (forHeader || !version.isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
            // Name mode stores an empty string for null, while handle mode stores "0" with code
            // 342; the getter only treats the empty string as absent.
            setStringValue("DIMBLK", (short)1, block != null ? block.getName() : "");
        } else {
            setStringValue("DIMBLK", (short)342, block != null ? block.getHandle().toString() : "0");
        }
    }

    @Nullable
    public AcBlock getArrowBlock1() {
        // Same name-or-handle decision as getArrowBlock, reading DIMBLK1 instead.
        if (forHeader || !version.isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
            // just a name
            final String handle = getStringValue("DIMBLK1", "");
            if (!handle.isEmpty()) {
                return drawing.getBlock(handle);
            }
        } else {
            // a handle
            final String handle = getStringValue("DIMBLK1", "");
            if (!handle.isEmpty()) {
                final long original = AcHandle.parseHandle(handle);
                final AcHandle h = drawing.getHandle(original);
                if (h != null) {
                    return h.getObjectAs(AcBlock.class);
                }
            }
        }
        return null;
    }

    @Nullable
    public AcBlock getEffectiveArrowBlock1() {
        // When DIMSAH is off, both arrow ends use the general DIMBLK block and DIMBLK1 is ignored.
        return isUsingSeparateArrowBlocks() ? getArrowBlock1() : getArrowBlock();
    }

    public void setArrowBlock1(@Nullable final AcBlock block) {
        // Same drawing check and storage scheme as setArrowBlock, with handle code 343.
        AcFileObject.checkSameDrawing(drawing, block);
        if (forHeader || !version.isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
            setStringValue("DIMBLK1", (short)1, block != null ? block.getName() : "");
        } else {
            setStringValue("DIMBLK1", (short)343, block != null ? block.getHandle().toString() : "0");
        }
    }

    @Nullable
    public AcBlock getArrowBlock2() {
        // Same name-or-handle decision as getArrowBlock, reading DIMBLK2 instead.
        if (forHeader || !version.isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
            // just a name
            final String handle = getStringValue("DIMBLK2", "");
            if (!handle.isEmpty()) {
                return drawing.getBlock(handle);
            }
        } else {
            // a handle
            final String handle = getStringValue("DIMBLK2", "");
            if (!handle.isEmpty()) {
                final long original = AcHandle.parseHandle(handle);
                final AcHandle h = drawing.getHandle(original);
                if (h != null) {
                    return h.getObjectAs(AcBlock.class);
                }
            }
        }
        return null;
    }

    @Nullable
    public AcBlock getEffectiveArrowBlock2() {
        // Second-end counterpart of getEffectiveArrowBlock1, also gated by DIMSAH.
        return isUsingSeparateArrowBlocks() ? getArrowBlock2() : getArrowBlock();
    }

    public void setArrowBlock2(@Nullable final AcBlock block) {
        // Same drawing check and storage scheme as setArrowBlock, with handle code 344.
        AcFileObject.checkSameDrawing(drawing, block);
        if (forHeader || !version.isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
            setStringValue("DIMBLK2", (short)1, block != null ? block.getName() : "");
        } else {
            setStringValue("DIMBLK2", (short)344, block != null ? block.getHandle().toString() : "0");
        }
    }

    public double getCenterMarkSize() {
        return getDoubleValue("DIMCEN", imperialMetrics ? DEFAULT_CENTER_MARK_SIZE_IMPERIAL : DEFAULT_CENTER_MARK_SIZE_METRIC);
    }

    public void setCenterMarkSize(final double size) {
        setDoubleValue("DIMCEN", size);
    }

    public short getDimensionLineColorIndex() {
        // Colour indices default to 0 when unset; the same default applies to the extension line
        // and text colours below.
        return getShortValue("DIMCLRD", (short)0);
    }

    public void setDimensionLineColorIndex(final short index) {
        setShortValue("DIMCLRD", index);
    }

    public short getExtensionLineColorIndex() {
        return getShortValue("DIMCLRE", (short)0);
    }

    public void setExtensionLineColorIndex(final short index) {
        setShortValue("DIMCLRE", index);
    }

    public short getTextColorIndex() {
        return getShortValue("DIMCLRT", (short)0);
    }

    public void setTextColorIndex(final short index) {
        setShortValue("DIMCLRT", index);
    }

    public short getDimensionDigits() {
        // Also serves as the fallback for getAngularDimensionDigits, so changing DIMDEC changes
        // the angular digits whenever DIMADEC is unset or negative.
        return getShortValue("DIMDEC", imperialMetrics ? DEFAULT_NUMBER_OF_DECIMAL_PLACES_IMPERIAL : DEFAULT_NUMBER_OF_DECIMAL_PLACES_METRIC);
    }

    public void setDimensionDigits(final short digits) {
        setShortValue("DIMDEC", digits);
    }

    public double getDimensionLineExtension() {
        return getDoubleValue("DIMDLE", 0.0);
    }

    public void setDimensionLineExtension(final double extension) {
        setDoubleValue("DIMDLE", extension);
    }

    public double getDimensionLineIncrement() {
        return getDoubleValue("DIMDLI", imperialMetrics ? DEFAULT_DIMENSION_LINE_INCREMENT_IMPERIAL : DEFAULT_DIMENSION_LINE_INCREMENT_METRIC);
    }

    public void setDimensionLineIncrement(final double increment) {
        setDoubleValue("DIMDLI", increment);
    }

    public char getDecimalSeparator() {
        // The stored short is cast back to a char; with no group stored this gives '.' for
        // imperial and ',' for metric drawings.
        return (char)getShortValue("DIMDSEP", (short)(imperialMetrics ? DEFAULT_DECIMAL_SEPARATOR_IMPERIAL : DEFAULT_DECIMAL_SEPARATOR_METRIC));
    }

    public void setDecimalSeparator(final char separator) {
        // The char-to-short cast keeps all 16 bits, so the getter's cast back to char returns the
        // same character.
        setShortValue("DIMDSEP", (short)separator);
    }

    public double getExtensionLineExtension() {
        return getDoubleValue("DIMEXE", imperialMetrics ? DEFAULT_EXTENSION_LINE_EXTENSION_IMPERIAL : DEFAULT_EXTENSION_LINE_EXTENSION_METRIC);
    }

    public void setExtensionLineExtension(final double extension) {
        setDoubleValue("DIMEXE", extension);
    }

    public double getExtensionLineOffset() {
        return getDoubleValue("DIMEXO", imperialMetrics ? DEFAULT_EXTENSION_LINE_OFFSET_IMPERIAL : DEFAULT_EXTENSION_LINE_OFFSET_METRIC);
    }

    public void setExtensionLineOffset(final double offset) {
        setDoubleValue("DIMEXO", offset);
    }

    public double getDimensionLineGap() {
        return getDoubleValue("DIMGAP", imperialMetrics ? DEFAULT_DIMENSION_LINE_GAP_IMPERIAL : DEFAULT_DIMENSION_LINE_GAP_METRIC);
    }

    public void setDimensionLineGap(final double gap) {
        setDoubleValue("DIMGAP", gap);
    }

    @NotNull
    public HorizontalDimensionTextPosition getHorizontalTextJustification() {
        // Stored as an ordinal and read through getEnumValue, falling back to the first constant
        // for out-of-range values.
        return getEnumValue("DIMJUST", HorizontalDimensionTextPosition.values(), 0);
    }

    public void setHorizontalTextJustification(@NotNull HorizontalDimensionTextPosition justification) {
        setShortValue("DIMJUST", justification.ordinal());
    }

    @Nullable
    public AcBlock getLeaderArrowBlock() {
        // Both name mode and handle mode read DIMLDRBLK.
        if (forHeader || !version.isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
            // just a name
            final String handle = getStringValue("DIMLDRBLK", "");
            if (!handle.isEmpty()) {
                return drawing.getBlock(handle);
            }
        } else {
            // a handle
            final String handle = getStringValue("DIMLDRBLK", "");
            if (!handle.isEmpty()) {
                final long original = AcHandle.parseHandle(handle);
                final AcHandle h = drawing.getHandle(original);
                if (h != null) {
                    return AcBlock.asBlock(h);
                }
            }
        }
        return null;
    }

    @Nullable
    public AcBlock getEffectiveLeaderArrowBlock() {
        // Before version 2000 the general arrow block is returned, without reading DIMLDRBLK; from
        // 2000 on the leader block is returned even when it is null.
        if (!version.isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
            return getArrowBlock();
        } else {
            return getLeaderArrowBlock();
        }
    }

    public void setLeaderArrowBlock(@Nullable final AcBlock block) {
        // Same drawing check as the other arrow-block setters; handle mode writes code 341 and "0"
        // for null.
        AcFileObject.checkSameDrawing(drawing, block);

        if (forHeader || !version.isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
            setStringValue("DIMLDRBLK", (short)1, block != null ? block.getName() : "");
        } else {
            setStringValue("DIMLDRBLK", (short)341, block != null ? block.getHandle().toString() : "0");
        }
    }

    public double getLinearScaleFactor() {
        // Defaults to 1.0 when unset.
        return getDoubleValue("DIMLFAC", 1.0);
    }

    public void setLinearScaleFactor(final double factor) {
        setDoubleValue("DIMLFAC", factor);
    }

    /**
     * Returns whether this dimension is generating limits.
     * @return {@code true} if this is generating limits, {@code false} otherwise.
     */
    public boolean isGeneratingLimits() {
        return getBooleanValue("DIMLIM", false);
    }

    public void setGeneratingLimits(final boolean generating) {
        setBooleanValue("DIMLIM", generating);
    }

    @NotNull
    public LinearUnitsDisplay getLinearUnitsFormat() {
        // The default handed to getShortValue is DEFAULT's own internal value, and fromInternal
        // falls back to DEFAULT again for unknown values.
        final short value = getShortValue("DIMLUNIT", LinearUnitsDisplay.DEFAULT.getInternalValue());
        return LinearUnitsDisplay.fromInternal(value, LinearUnitsDisplay.DEFAULT);
    }

    public void setLinearUnitsFormat(@NotNull final LinearUnitsDisplay display) {
        setShortValue("DIMLUNIT", display.getInternalValue());
    }

    public short getDimensionLineWeight() {
        // Defaults to -2 when no DIMLWD group is stored.
        return getShortValue("DIMLWD", (short)-2);
    }

    public void setDimensionLineWeight(final short weight) {
        // A value that LineWeight does not allow is logged as an error but still stored.
        if (!LineWeight.isAllowedValue(weight)) {
            Debug.error("Not allowed line weight enum value: %0", weight);
        }
        setShortValue("DIMLWD", weight);
    }

    public short getExtensionLineWeight() {
        return getShortValue("DIMLWE", (short)-2);
    }

    public void setExtensionLineWeight(final short weight) {
        // Same check as setDimensionLineWeight but logged only as a warning; the value is stored
        // either way.
        if (!LineWeight.isAllowedValue(weight)) {
            Debug.warn("Not allowed line weight enum value: %0", weight);
        }
        setShortValue("DIMLWE", weight);
    }

    @NotNull
    public String getDimensionPostfix() {
        return getStringValue("DIMPOST", "");
    }

    public void setDimensionPostfix(@NotNull final String postfix) {
        // Written with group code 1, like the alternate-units postfix.
        setStringValue("DIMPOST", (short)1, postfix);
    }

    public double getDimensionRounding() {
        return getDoubleValue("DIMRND", 0.0);
    }

    public void setDimensionRounding(final double rounding) {
        setDoubleValue("DIMRND", rounding);
    }

    public boolean isUsingSeparateArrowBlocks() {
        // Controls which blocks the two getEffectiveArrowBlock methods return: off means both use
        // DIMBLK.
        return getBooleanValue("DIMSAH", false);
    }

    public void setUsingSeparateArrowBlocks(final boolean using) {
        setBooleanValue("DIMSAH", using);
    }

    public double getOverallScaleFactor() {
        // Defaults to 1.0; getEffectiveArrowSize treats a stored 0.0 as no scaling.
        return getDoubleValue("DIMSCALE", 1.0);
    }

    public void setOverallScaleFactor(final double scaleFactor) {
        setDoubleValue("DIMSCALE", scaleFactor);
    }

    public boolean isSuppressingFirstDimensionLine() {
        return getBooleanValue("DIMSD1", false);
    }

    public void setSuppressingFirstDimensionLine(final boolean suppressing) {
        setBooleanValue("DIMSD1", suppressing);
    }

    public boolean isSuppressingSecondDimensionLine() {
        return getBooleanValue("DIMSD2", false);
    }

    public void setSuppressingSecondDimensionLine(final boolean suppressing) {
        setBooleanValue("DIMSD2", suppressing);
    }

    public boolean isSuppressingFirstExtensionLine() {
        return getBooleanValue("DIMSE1", false);
    }

    public void setSuppressingFirstExtensionLine(final boolean suppressing) {
        setBooleanValue("DIMSE1", suppressing);
    }

    public boolean isSuppressingSecondExtensionLine() {
        return getBooleanValue("DIMSE2", false);
    }

    public void setSuppressingSecondExtensionLine(final boolean suppressing) {
        setBooleanValue("DIMSE2", suppressing);
    }

    public boolean isSuppressingArrowsOutsideExtensions() {
        return getBooleanValue("DIMSOXD", false);
    }

    public void setSuppressingArrowsOutsideExtensions(final boolean suppressing) {
        setBooleanValue("DIMSOXD", suppressing);
    }

    public DimensionTextPlacement getDimensionTextPlacement() {
        // Read as an ordinal through getEnumValue, so out-of-range values give the first
        // placement.
        return getEnumValue("DIMTAD", DimensionTextPlacement.values(), 0);
    }

    public void setDimensionTextPlacement(@NotNull final DimensionTextPlacement placement) {
        setShortValue("DIMTAD", placement.ordinal());
    }

    public short getToleranceDigits() {
        // Uses the same imperial and metric default counts as getDimensionDigits.
        return getShortValue("DIMTDEC", imperialMetrics ? DEFAULT_NUMBER_OF_DECIMAL_PLACES_IMPERIAL : DEFAULT_NUMBER_OF_DECIMAL_PLACES_METRIC);
    }

    public void setToleranceDigits(final short digits) {
        setShortValue("DIMTDEC", digits);
    }

    public double getToleranceScaleFactor() {
        return getDoubleValue("DIMTFAC", 1.0);
    }

    public void setToleranceScaleFactor(final double scaleFactor) {
        setDoubleValue("DIMTFAC", scaleFactor);
    }

    public boolean isTextInsideHorizontal() {
        // The default follows the environment: true for imperial drawings, false for metric ones
        // when DIMTIH is unset.
        return getBooleanValue("DIMTIH", imperialMetrics);
    }

    public void setTextInsideHorizontal(final boolean inside) {
        setBooleanValue("DIMTIH", inside);
    }

    public boolean isTextInsideExtension() {
        return getBooleanValue("DIMTIX", false);
    }

    public void setTextInsideExtension(final boolean inside) {
        setBooleanValue("DIMTIX", inside);
    }

    public double getMinusTolerance() {
        return getDoubleValue("DIMTM", 0.0);
    }

    public void setMinusTolerance(final double tolerance) {
        setDoubleValue("DIMTM", tolerance);
    }

    @NotNull
    public DimensionTextMovementRules getDimensionTextMovementRule() {
        // Read as an ordinal through getEnumValue with the first rule as fallback.
        return getEnumValue("DIMTMOVE", DimensionTextMovementRules.values(), 0);
    }

    public void setDimensionTextMovementRule(@NotNull final DimensionTextMovementRules rules) {
        setShortValue("DIMTMOVE", rules.ordinal());
    }

    public boolean isForcingDimensionLineWhenTextIsOutside() {
        return getBooleanValue("DIMTOFL", false);
    }

    public void setForcingDimensionLineWhenTextIsOutside(final boolean forcing) {
        setBooleanValue("DIMTOFL", forcing);
    }

    public boolean isTextOutsideHorizontal() {
        // Like isTextInsideHorizontal, the unset default is true only in the imperial environment.
        return getBooleanValue("DIMTOH", imperialMetrics);
    }

    public void setTextOutsideHorizontal(final boolean outside) {
        setBooleanValue("DIMTOH", outside);
    }

    public boolean isGeneratingTolerances() {
        return getBooleanValue("DIMTOL", false);
    }

    public void setGeneratingTolerances(final boolean generating) {
        setBooleanValue("DIMTOL", generating);
    }

    @NotNull
    public VerticalToleranceJustification getVerticalToleranceJustification() {
        // The fallback ordinal depends on the environment, and the same ordinal replaces
        // out-of-range stored values.
        return getEnumValue("DIMTOLJ", VerticalToleranceJustification.values(),
                imperialMetrics ? VerticalToleranceJustification.DEFAULT_IMPERIAL.ordinal() :
                        VerticalToleranceJustification.DEFAULT_METRIC.ordinal());
    }

    public void setVerticalToleranceJustification(@NotNull VerticalToleranceJustification justification) {
        setShortValue("DIMTOLJ", justification.ordinal());
    }

    public double getPlusTolerance() {
        return getDoubleValue("DIMTP", 0.0);
    }

    public void setPlusTolerance(final double tolerance) {
        setDoubleValue("DIMTP", tolerance);
    }

    public double getTickSize() {
        return getDoubleValue("DIMTSZ", 0.0);
    }

    public void setTickSize(final double size) {
        setDoubleValue("DIMTSZ", size);
    }

    public double getTextVerticalOffset() {
        return getDoubleValue("DIMTVP", 0.0);
    }

    public void setTextVerticalOffset(final double offset) {
        setDoubleValue("DIMTVP", offset);
    }

    public double getDimensionTextHeight() {
        // Unset height is 0.18 in imperial and 2.5 in metric drawings, the same numbers as the
        // arrow-size defaults.
        return getDoubleValue("DIMTXT", imperialMetrics ? 0.18 : 2.5);
    }

    public void setDimensionTextHeight(final double height) {
        setDoubleValue("DIMTXT", height);
    }

    @NotNull
    public LinearZeroHandling getToleranceZeroHandling() {
        return LinearZeroHandling.fromInternal(getShortValue("DIMTZIN", (short)0), LinearZeroHandling.DEFAULT);
    }

    public void setToleranceZeroHandling(@NotNull final LinearZeroHandling handling) {
        setShortValue("DIMTZIN", handling.getInternalValue());
    }

    public boolean isCursorMovingText() {
        return getBooleanValue("DIMUPT", false);
    }

    public void setCursorMovingText(final boolean moving) {
        setBooleanValue("DIMUPT", moving);
    }

    @NotNull
    public LinearZeroHandling getZeroHandling() {
        return LinearZeroHandling.fromInternal(getShortValue("DIMZIN", (short)0), LinearZeroHandling.DEFAULT);
    }

    public void setZeroHandling(@NotNull final LinearZeroHandling handling) {
        setShortValue("DIMZIN", handling.getInternalValue());
    }

    @Nullable
    public AcTextStyle getDimensionTextStyle() {
        // Always resolved by name through the drawing, whatever forHeader is; an empty or missing
        // value gives null.
        final String name = getStringValue("DIMTXSTY", "");
        if (!name.isEmpty()) {
            return drawing.getTextStyle(name);
        } else {
            return null;
        }
    }

    public void setDimensionTextStyle(@NotNull AcTextStyle style) {
        // Rejects a style from another drawing, then stores the style object itself with code 7
        // through setReferenceValue rather than as a string group.
        AcFileObject.checkSameDrawing(drawing, style);
        setReferenceValue("DIMTXSTY", (short)7, style);
    }

    @NotNull
    public DimensionOverflowHandling getDimensionOverflowHandling() {
        // The fallback passed to getShortValue is DEFAULT's ordinal, and fromInternal returns
        // DEFAULT for values it does not map.
        return DimensionOverflowHandling.fromInternal(getShortValue("DIMATFIT",
                (short)DimensionOverflowHandling.DEFAULT.ordinal()), DimensionOverflowHandling.DEFAULT);
    }

    public void setDimensionOverflowHandling(@NotNull final DimensionOverflowHandling handling) {
        setShortValue("DIMATFIT", handling.ordinal());
    }

    @NotNull
    public FractionFormat getFractionFormat() {
        // Falls back to the horizontal format both when unset and when the stored value is not
        // mapped.
        return FractionFormat.fromInternal(getShortValue("DIMFRAC", (short)0), FractionFormat.Horizontal);
    }

    public void setFractionFormat(@NotNull final FractionFormat format) {
        // Logs its own warning for versions before 2000, in addition to the header check in
        // setGroup, and stores the value in any case.
        if (!version.isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
            Debug.warn("Setting fraction format for a version not supporting it!");
        }
        setShortValue("DIMFRAC", format.ordinal());
    }

    public double getEffectiveArrowSize() {
        // The arrow size is multiplied by the overall scale unless that scale is exactly 0.0; for
        // example size 2.5 with scale 10 gives 25.0, while scale 0.0 gives 2.5.
        final double arrowSize = getArrowSize();
        final double dimScale = getOverallScaleFactor();
        return dimScale == 0.0 ? arrowSize : arrowSize * dimScale;
    }

}
