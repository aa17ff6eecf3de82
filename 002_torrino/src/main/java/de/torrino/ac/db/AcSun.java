package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.EnumBitMask;
import de.torrino.util.ac.JulianDate;

import java.util.function.Consumer;

/**
 * Represents a sun object in an {@code AutoCAD} drawing
 */
public class AcSun extends AcObject<AcSun> {
    /**
     * The {@code DXF} record name for this class
     */
    public static final String DXF_RECORD_NAME = "SUN";
    /**
     * The {@code AutoCAD} class name
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbSun";

    /**
     * The milliseconds per day
     */
    private static final double MILLISECONDS_PER_DAY = 86400000d;

    /**
     * Prefix shared by all internationalization tags of this class.
     */
    private static final String I18N_PREFIX = "AcSun:";

    /**
     * Tag for {@link #getFormatVersion()}
     */
    static final String I18N_TAG_FORMAT_VERSION = I18N_PREFIX + "formatVersion";
    /**
     * Tag for {@link #isEnabled()}
     */
    static final String I18N_TAG_ENABLED = I18N_PREFIX + "enabled";
    /**
     * Tag for {@link #getLightColor()}
     */
    static final String I18N_TAG_COLOR = I18N_PREFIX + "color";
    /**
     * Tag for {@link #getIntensity()}
     */
    static final String I18N_TAG_INTENSITY = I18N_PREFIX + "intensity";
    /**
     * Tag for {@link #isCastingShadows()}
     */
    static final String I18N_TAG_CASTING_SHADOWS = I18N_PREFIX + "castsShadows";
    /**
     * Tag for {@link #getDayTimeMS()}, {@link #getJulianDay()}
     */
    static final String I18N_TAG_DATE = I18N_PREFIX + "date";
    /**
     * Tag for {@link #isDaylightSaving()}
     */
    static final String I18N_TAG_DST = I18N_PREFIX + "daylightSaving";
    /**
     * Tag for {@link #getShadowType()}
     */
    static final String I18N_TAG_SHADOW_TYPE = I18N_PREFIX + "shadowType";
    /**
     * Tag for {@link #getShadowMapSize()}
     */
    static final String I18N_TAG_SHADOW_MAP_SIZE = I18N_PREFIX + "shadowMapSize";
    /**
     * Tag for {@link #getShadowSoftness()}
     */
    static final String I18N_TAG_SHADOW_SOFTNESS = I18N_PREFIX + "shadowSoftness";

    /**
     * Format version
     */
    private int formatVersion;
    /**
     * Is the sun enabled?
     */
    private boolean enabled;
    /**
     * The sun's color (ACI)
     */
    private short colorIndex = 7;
    /**
     * The sun's color (TC)
     */
    private int trueColor = 0xFFFFFF;
    /**
     * The sun intensity
     */
    private double intensity = 1.0d;
    /**
     * Does the sun cast shadows?
     */
    private boolean castingShadows;
    /**
     * The Julian day number
     */
    private int julianDay;
    /**
     * The milliseconds since midnight
     */
    private int dayTimeMS;
    /**
     * Daylight saving flag
     */
    private boolean daylightSaving;
    /**
     * The shadow type
     */
    @NotNull private ShadowType shadowType = ShadowType.RayTracedShadows;
    /**
     * The size of the shadow map
     */
    private int shadowMapSize = 256;
    /**
     * The shadow softness
     */
    private short shadowSoftness = 1;

    /**
     * Constructor with drawing
     *
     * @param drawing the drawing
     */
    public AcSun(@NotNull final Drawing drawing) {
        // A new sun starts out disabled, with color index 7, true color 0xFFFFFF, intensity 1, ray
        // traced shadows, shadow map size 256 and softness 1.
        super(drawing);
    }

    /**
     * Deeply copy the contents from another object.
     * This is intended for sub-objects only.
     *
     * @param object       the other object to copy the used variables from
     * @param cloneContext the context containing vital information for cloning
     */
    @Override protected void deepCopyFrom(@NotNull final AcHandledObject<?> object, @NotNull final CloneContext cloneContext) {
        super.deepCopyFrom(object, cloneContext);

        // All fields are primitives or the shadow type enum value, so copying the values directly
        // is enough for a deep copy.
        final AcSun s = (AcSun) object;

        this.formatVersion = s.formatVersion;
        this.enabled = s.enabled;
        this.colorIndex = s.colorIndex;
        this.trueColor = s.trueColor;
        this.intensity = s.intensity;
        this.castingShadows = s.castingShadows;
        this.julianDay = s.julianDay;
        this.dayTimeMS = s.dayTimeMS;
        this.daylightSaving = s.daylightSaving;
        this.shadowType = s.shadowType;
        this.shadowMapSize = s.shadowMapSize;
        this.shadowSoftness = s.shadowSoftness;
    }

    /**
     * Creates a fresh object of this type for the owning drawing
     *
     * @param owner the owning {@link Drawing}
     * @return the new object
     */
    @NotNull @Override
    protected AcSun create(@NotNull final Drawing owner) {
        return new AcSun(owner);
    }

    /**
     * Returns {@code true} if the object needs to be registered in {@code AcDb:Classes}
     * for the given {@code version}.
     *
     * @param version the drawing version
     * @return {@code true} if registration in {@code AcDb:Classes} is needed, {@code false} otherwise
     */
    @Override
    protected boolean needsClassRegister(@NotNull final AcVersion version) {
        // Unlike the spatial filter, a sun needs the class entry in every drawing version.
        return true;
    }

    @NotNull
    @Override
    public String getApplicationName(@NotNull final AcVersion version) {
        return "SCENEOE";
    }

    @NotNull
    @Override
    public EnumBitMask<CapabilityFlags> getCapabilityFlags() {
        return CapabilityFlags.ERASE_CLONE_NO_PROXY_WARN;
    }

    /**
     * Reads the double-valued group, which is only the intensity (40). All other codes are passed
     * to the base class.
     */
    @Override
    public boolean setGroup(final short code, final double value, @NotNull final DxfReadState state) {
        switch (code) {
            case 40:
                this.intensity = value;
                return true;
        }
        return super.setGroup(code, value, state);
    }


    /**
     * Reads the short-valued groups. Groups 290 to 292 are flags where any non-zero value means
     * true.
     */
    @Override
    public boolean setGroup(final short code, final short value, @NotNull final DxfReadState state) {
        switch (code) {
            case 63:
                this.colorIndex = value;
                return true;
            case 70:
                // If the value is not a known shadow type, fromInternal is given the current
                // shadow type as its fallback.
                this.shadowType = ShadowType.fromInternal(value, shadowType);
                return true;
            case 71:
                // Only values in the short range can arrive here, although the field and its
                // setter take an int.
                this.shadowMapSize = value;
                return true;
            case 280:
                this.shadowSoftness = value;
                return true;
            case 290:
                this.enabled = value != 0;
                return true;
            case 291:
                this.castingShadows = value != 0;
                return true;
            case 292:
                this.daylightSaving = value != 0;
                return true;
        }
        return super.setGroup(code, value, state);
    }

    /**
     * Reads the int-valued groups: format version, Julian day, milliseconds of the day and true
     * color.
     */
    @Override
    public boolean setGroup(final short code, final int value, @NotNull final DxfReadState state) {
        switch (code) {
            case 90:
                this.formatVersion = value;
                return true;
            case 91:
                this.julianDay = value;
                return true;
            case 92:
                this.dayTimeMS = value;
                return true;
            case 421:
                this.trueColor = value;
                return true;
        }
        return super.setGroup(code, value, state);
    }

    /**
     * Accepts a visitor.
     *
     * @param visitor the visitor implementing the appropriate "visit" methods
     */
    @Override
    public void accept(@NotNull final AcObjectVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Returns the format version
     * @return the format version
     */
    public int getFormatVersion() {
        return formatVersion;
    }

    /**
     * Sets the format version
     * @param formatVersion the new format version
     */
    public void setFormatVersion(final int formatVersion) {
        this.formatVersion = formatVersion;
    }

    /**
     * Returns {@code true} if the sun is enabled
     * @return {@code true} if the sun is enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets the sun enabled value
     * @param enabled the new enabled value
     */
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns the sun color index
     * @return the color index
     */
    public short getColorIndex() {
        return colorIndex;
    }

    /**
     * Set the color index
     * @param colorIndex the new color index
     */
    public void setColorIndex(final short colorIndex) {
        this.colorIndex = colorIndex;
    }

    /**
     * Returns the true color RGB
     * @return the true color RGB
     */
    public int getTrueColor() {
        return trueColor;
    }

    /**
     * Sets the true color RGB
     * @param trueColor the new true color RGB
     */
    public void setTrueColor(final int trueColor) {
        this.trueColor = trueColor;
    }

    /**
     * Returns the light color
     * @return the light color
     */
    @NotNull
    public AcColor getLightColor() {
        // The color is built from both the index and the true color.
        return AcColor.getAcColor(colorIndex, trueColor, 0, null);
    }

    /**
     * Sets the light color
     * @param lightColor the new light color
     */
    public void setLightColor(@NotNull final AcColor lightColor) {
        // Both representations are stored, so the index and the true color stay consistent with
        // the color that was set.
        this.colorIndex = lightColor.getBestMatchingColorIndex();
        this.trueColor = lightColor.getArgb(AcIndexedColors.CLASSIC_COLORS);
    }

    /**
     * Returns the light intensity
     * @return the light intensity
     */
    public double getIntensity() {
        return intensity;
    }

    /**
     * Sets the light intensity
     * @param intensity the new light intensity
     */
    public void setIntensity(final double intensity) {
        this.intensity = intensity;
    }

    /**
     * Returns {@code true} if the sun casts shadows
     * @return {@code true} if the sun casts shadows
     */
    public boolean isCastingShadows() {
        return castingShadows;
    }

    /**
     * Sets a flag indicating if the sun casts shadows
     * @param castingShadows the new {@code enable} value
     */
    public void setCastingShadows(final boolean castingShadows) {
        this.castingShadows = castingShadows;
    }

    /**
     * Returns the Julian day
     * @return the Julian day
     */
    public int getJulianDay() {
        return julianDay;
    }

    /**
     * Sets the Julian day
     * @param julianDay the new Julian day
     */
    public void setJulianDay(final int julianDay) {
        this.julianDay = julianDay;
    }

    /**
     * Returns the daytime in milliseconds
     * @return the daytime in milliseconds
     */
    public int getDayTimeMS() {
        return dayTimeMS;
    }

    /**
     * Sets the daytime milliseconds
     * @param dayTimeMS the new daytime milliseconds
     */
    public void setDayTimeMS(final int dayTimeMS) {
        this.dayTimeMS = dayTimeMS;
    }

    /**
     * Returns the Julian date
     * @return the Julian date
     */
    public double getJulianDate() {
        // The whole day number and the fraction of the day are added together. For example, day
        // 2451545 with 43200000 ms (half a day) gives 2451545.5.
        return julianDay + ((double)dayTimeMS) / MILLISECONDS_PER_DAY;
    }

    /**
     * Sets the Julian date
     * @param julianDate the new Julian date
     */
    public void setJulianDate(final double julianDate) {
        // Math.floor is used rather than a cast, so negative dates keep a fraction between 0 and
        // 1. For example, -0.25 gives day -1 and 64800000 ms.
        this.julianDay = (int)Math.floor(julianDate);
        // The fraction is rounded to whole milliseconds. A fraction within half a millisecond of 1
        // gives 86400000 ms, and no day is carried over.
        this.dayTimeMS = (int)Math.round((julianDate - Math.floor(julianDate))* MILLISECONDS_PER_DAY);
    }

    /**
     * Returns the daylight saving flag
     * @return the daylight saving flag
     */
    public boolean isDaylightSaving() {
        return daylightSaving;
    }

    /**
     * Sets the daylight saving flag
     * @param daylightSaving new value for "daylight saving en/-dis-abled"
     */
    public void setDaylightSaving(final boolean daylightSaving) {
        this.daylightSaving = daylightSaving;
    }

    /**
     * The type of shadows to calculate
     * @return the shadow type
     */
    @NotNull
    public ShadowType getShadowType() {
        return shadowType;
    }

    /**
     * Sets the shadow type to calculate
     * @param shadowType the new shadow type
     */
    public void setShadowType(final @NotNull ShadowType shadowType) {
        this.shadowType = shadowType;
    }

    /**
     * Returns the size of the shadow map
     * @return the size of the shadow map
     */
    public int getShadowMapSize() {
        return shadowMapSize;
    }

    /**
     * Sets the new shadow map size
     * @param shadowMapSize the new shadow map size
     */
    public void setShadowMapSize(final int shadowMapSize) {
        this.shadowMapSize = shadowMapSize;
    }

    /**
     * Returns the shadow softness
     * @return the shadow softness
     */
    public short getShadowSoftness() {
        return shadowSoftness;
    }

    /**
     * Sets the shadow softness.
     * @param shadowSoftness the new shadow softness
     */
    public void setShadowSoftness(final short shadowSoftness) {
        this.shadowSoftness = shadowSoftness;
    }

    /**
     * Returns the {@code DXF} record name of this object
     *
     * @return the {@code DXF} record name
     */
    @NotNull
    @Override
    public String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    /**
     * Returns the severity of the object being missing.
     *
     * @return the severity
     */
    @NotNull
    @Override
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Venial;
    }

    /**
     * Returns the flags representing all privacy leak levels for this object only
     * when written into binary (DWG) format.
     *
     * @return the flags
     */
    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        return PrivacyLeakFlags.NONE;
    }

    /**
     * Returns the flags representing all privacy leak levels for this object only
     * when written into text (DXF) format.
     *
     * @return the flags
     */
    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return PrivacyLeakFlags.NONE;
    }

    @Nullable @Override
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    @Override
    public void write(@NotNull final ExtendedDxfWriter dxfWriter) throws AcException {
        // The groups are written in the same order in which this class defines them.
        writePreamble(dxfWriter, true);
        dxfWriter.writeInt32(90, formatVersion);
        dxfWriter.write(290, enabled);
        dxfWriter.writeInt16(63, colorIndex);
        dxfWriter.writeInt32(421, trueColor);
        dxfWriter.writeFloat(40, intensity);
        dxfWriter.write(291, castingShadows);
        dxfWriter.writeInt32(91, julianDay);
        dxfWriter.writeInt32(92, dayTimeMS);
        dxfWriter.write(292, daylightSaving);
        // The shadow type is written by its ordinal but read through fromInternal. A round trip
        // only keeps the value if the enum order matches that mapping.
        dxfWriter.writeInt16(70, shadowType.ordinal());
        dxfWriter.writeInt16(71, shadowMapSize);
        dxfWriter.writeInt16(280, shadowSoftness);
        writeEEDAndUnknownEmbeddedObjects(dxfWriter);
    }

    @SuppressWarnings("unused")
    @Override public void collectProperties(@NotNull final Consumer<PropertyInfo> consumer) {
        super.collectProperties(consumer);
        consumer.accept(ObjectPropertyInfo.get(I18N_TAG_FORMAT_VERSION, Integer.valueOf(formatVersion), new int[]{90}));
        consumer.accept(ObjectPropertyInfo.get(I18N_TAG_ENABLED, enabled, 290));
        consumer.accept(ObjectPropertyInfo.get(I18N_TAG_COLOR, getLightColor(), new int[]{63, 421}));
        consumer.accept(ObjectPropertyInfo.get(I18N_TAG_INTENSITY, Double.valueOf(intensity), new int[]{40}));
        consumer.accept(ObjectPropertyInfo.get(I18N_TAG_CASTING_SHADOWS, castingShadows, 291));
        // The date is shown as one Gregorian date built from groups 91 and 92 together.
        consumer.accept(ObjectPropertyInfo.get(I18N_TAG_DATE, JulianDate.toGregorianDate(julianDay, dayTimeMS), new int[]{91, 92}));
        consumer.accept(ObjectPropertyInfo.get(I18N_TAG_DST, daylightSaving, 292));
        consumer.accept(ObjectPropertyInfo.get(I18N_TAG_SHADOW_TYPE, shadowType, new int[]{70}));
        consumer.accept(ObjectPropertyInfo.get(I18N_TAG_SHADOW_MAP_SIZE, Integer.valueOf(shadowMapSize), new int[]{71}));
        consumer.accept(ObjectPropertyInfo.get(I18N_TAG_SHADOW_SOFTNESS, Short.valueOf(shadowSoftness), new int[]{280}));
    }

    @Nullable @Override
    public AcSun getSameObject(@NotNull final Drawing d) {
        // Sun objects are never shared between drawings, so a copy always creates a new object.
        return null;
    }
}
