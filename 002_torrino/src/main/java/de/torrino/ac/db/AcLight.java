/*
 * Models a light: a named light source with a position, a target, a filter colour, attenuation,
 * spot angles and shadow settings. The package-private constructor sets the defaults, and
 * deepCopyFrom copies every light field after the superclass fields. DXF reading goes through the
 * typed setGroup overloads, keyed by group code. Group 90 can arrive twice: the first is the
 * format version and a later one is a packed filter colour, and a marker in the read state's
 * temporary data tells them apart. write emits the same codes in a fixed order and picks the
 * colour encoding by target version, while collectProperties reports each field together with its
 * group codes.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Angle;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.util.function.Consumer;

/**
 * LIGHT entity.
 */
public class AcLight extends AcEntity<AcLight> {
   @Override
   protected void deepCopyFrom(@NotNull final AcHandledObject<?> other, @NotNull final CloneContext context) {
      super.deepCopyFrom(other, context);
      final AcLight that = (AcLight) other;
      this.formatVersion = that.formatVersion;
      this.name = that.name;
      this.lightType = that.lightType;
      this.switchedOn = that.switchedOn;
      this.filterColorIndex = that.filterColorIndex;
      this.filterColorRGB = that.filterColorRGB;
      this.plottingGlyph = that.plottingGlyph;
      this.intensity = that.intensity;
      this.position = that.position;
      this.targetLocation = that.targetLocation;
      this.attenuationType = that.attenuationType;
      this.usingAttenuationLimits = that.usingAttenuationLimits;
      this.attenuationStartLimit = that.attenuationStartLimit;
      this.attenuationEndLimit = that.attenuationEndLimit;
      this.hotSpotAngle = that.hotSpotAngle;
      this.falloffAngle = that.falloffAngle;
      this.castingShadows = that.castingShadows;
      this.shadowType = that.shadowType;
      this.shadowMapSize = that.shadowMapSize;
      this.shadowMapSoftness = that.shadowMapSoftness;
   }

   /**
    * Format version, expected to be 1.
    */
   private int formatVersion = 1;
   @NotNull
   private String name;
   @NotNull
   private LightType lightType;
   private boolean switchedOn;
   /**
    * Filter colour as a palette index, 7 by default. It is written as group 63 for ACAD 2004 and
    * newer, and it is recomputed from the colour whenever a second group 90 is read.
    */
   private short filterColorIndex;
   /**
    * Filter colour as 24-bit RGB, white by default. It is written as group 421, or for versions
    * before ACAD 2004 packed into a group 90.
    */
   private int filterColorRGB;
   private boolean plottingGlyph;
   private double intensity;
   @NotNull
   private IPoint3D position;
   @NotNull
   private IPoint3D targetLocation;
   @NotNull
   private AttenuationType attenuationType;
   private boolean usingAttenuationLimits;
   private double attenuationStartLimit;
   private double attenuationEndLimit;
   @NotNull
   private Angle hotSpotAngle;
   @NotNull
   private Angle falloffAngle;
   private boolean castingShadows;
   @NotNull
   private ShadowType shadowType;
   /**
    * Unsigned 16-bit value when set through its setter; defaults to 128.
    */
   private int shadowMapSize;
   /**
    * Unsigned byte value when set through its setter; defaults to 3.
    */
   private short shadowMapSoftness;

   /**
    * Creates a new Light.
    *
    * @param drawing the parent drawing
    */
   public AcLight(@NotNull final Drawing drawing) {
      // Uses an empty name and a distant light; every other default comes from the three-argument
      // constructor.
      this(drawing, "", LightType.Distant);
   }

   /**
    * Defaults: switched on, filter index 7 with white RGB, intensity 1, position and target at the
    * origin, inverse-linear attenuation with limits off, and ray-traced shadows.
    */
   AcLight(@NotNull final Drawing drawing, @NotNull final String name, @NotNull final LightType lightType) {
      super(drawing);
      this.name = name;
      this.lightType = lightType;
      switchedOn = true;
      filterColorIndex = 7;
      filterColorRGB = 0xffffff;
      plottingGlyph = false;
      intensity = 1;
      position = targetLocation = IPoint3D.ZERO;
      attenuationType = AttenuationType.InverseLinear;
      usingAttenuationLimits = false;
      // attenuationStartLimit and attenuationEndLimit are 0
      hotSpotAngle = DEFAULT_HOT_SPOT_ANGLE;
      falloffAngle = DEFAULT_FALLOFF_ANGLE;
      castingShadows = true;
      shadowType = ShadowType.RayTracedShadows;
      shadowMapSize = 128;
      shadowMapSoftness = 3;
   }

   @Override
   protected @NotNull AcLight create(@NotNull final Drawing drawing) {
      return new AcLight(drawing);
   }

   public int getFormatVersion() {
      return formatVersion;
   }

   /**
    * Accepts any value and only logs a warning for anything other than 1. The DXF reader assigns
    * formatVersion directly, so no warning is logged on that path.
    */
   public void setFormatVersion(final int formatVersion) {
      this.formatVersion = formatVersion;
      if (formatVersion != 1) {
         Debug.warn("Unsupported format version for light %0: %1", this, formatVersion);
      }
   }

   public @NotNull String getName() {
      return name;
   }

   public void setName(@NotNull final String name) {
      this.name = name;
   }

   public @NotNull LightType getLightType() {
      return lightType;
   }

   public void setLightType(@NotNull final LightType lightType) {
      this.lightType = lightType;
   }

   public boolean isSwitchedOn() {
      return switchedOn;
   }

   public void setSwitchedOn(final boolean switchedOn) {
      this.switchedOn = switchedOn;
   }

   public short getFilterColorIndex() {
      return filterColorIndex;
   }

   public void setFilterColorIndex(final short filterColorIndex) {
      this.filterColorIndex = filterColorIndex;
   }

   public int getFilterColorRGB() {
      return filterColorRGB;
   }

   public void setFilterColorRGB(final int filterColorRGB) {
      this.filterColorRGB = filterColorRGB;
   }

   public boolean isPlottingGlyph() {
      return plottingGlyph;
   }

   public void setPlottingGlyph(final boolean plottingGlyph) {
      this.plottingGlyph = plottingGlyph;
   }

   public double getIntensity() {
      return intensity;
   }

   public void setIntensity(final double intensity) {
      this.intensity = intensity;
   }

   public @NotNull IPoint3D getPosition() {
      return position;
   }

   public void setPosition(@NotNull final IPoint3D newPosition) {
      // Stores the result of getCopy rather than the caller's point; setTargetLocation does the
      // same.
      this.position = newPosition.getCopy();
   }

   public @NotNull IPoint3D getTargetLocation() {
      return targetLocation;
   }

   public void setTargetLocation(@NotNull final IPoint3D newTargetLocation) {
      this.targetLocation = newTargetLocation.getCopy();
   }

   public @NotNull AttenuationType getAttenuationType() {
      return attenuationType;
   }

   public void setAttenuationType(@NotNull final AttenuationType attenuationType) {
      this.attenuationType = attenuationType;
   }

   public boolean isUsingAttenuationLimits() {
      return usingAttenuationLimits;
   }

   public void setUsingAttenuationLimits(final boolean usingAttenuationLimits) {
      this.usingAttenuationLimits = usingAttenuationLimits;
   }

   public double getAttenuationStartLimit() {
      return attenuationStartLimit;
   }

   public void setAttenuationStartLimit(final double attenuationStartLimit) {
      this.attenuationStartLimit = attenuationStartLimit;
   }

   public double getAttenuationEndLimit() {
      return attenuationEndLimit;
   }

   public void setAttenuationEndLimit(final double attenuationEndLimit) {
      this.attenuationEndLimit = attenuationEndLimit;
   }

   public @NotNull Angle getHotSpotAngle() {
      return hotSpotAngle;
   }

   public void setHotSpotAngle(@NotNull final Angle hotSpotAngle) {
      this.hotSpotAngle = hotSpotAngle;
   }

   public @NotNull Angle getFalloffAngle() {
      return falloffAngle;
   }

   public void setFalloffAngle(@NotNull final Angle falloffAngle) {
      this.falloffAngle = falloffAngle;
   }

   public boolean isCastingShadows() {
      return castingShadows;
   }

   public void setCastingShadows(final boolean castingShadows) {
      this.castingShadows = castingShadows;
   }

   public @NotNull ShadowType getShadowType() {
      return shadowType;
   }

   public void setShadowType(@NotNull final ShadowType shadowType) {
      this.shadowType = shadowType;
   }

   public int getShadowMapSize() {
      return shadowMapSize;
   }

   public void setShadowMapSize(final int shadowMapSize) {
      // Range 0 to 65535, which fits two unsigned bytes. For example, 65536 or -1 throws
      // IllegalArgumentException and leaves the old value in place.
      if (shadowMapSize < 0 || shadowMapSize > 0xffff) {
         throw new IllegalArgumentException("shadowMapsize is unsigned and has to fit into 2 bytes: " + shadowMapSize);
      }
      this.shadowMapSize = shadowMapSize;
   }

   public short getShadowMapSoftness() {
      return shadowMapSoftness;
   }

   public void setShadowMapSoftness(final short shadowMapSoftness) {
      // Range 0 to 255. For example, 256 or -1 throws IllegalArgumentException and leaves the old
      // value in place.
      if (shadowMapSoftness < 0 || shadowMapSoftness > 0xff) {
         throw new IllegalArgumentException("shadowMapSoftness has to fit into an unsigned byte: " + shadowMapSoftness);
      }
      this.shadowMapSoftness = shadowMapSoftness;
   }

   public static final String AUTOCAD_CLASS_NAME = "AcDbLight";

   @Override
   protected boolean needsClassRegister(@NotNull final AcVersion version) {
      // Returns true for every version, so a class registration is always requested.
      return true;
   }

   @Override
   public @NotNull String getApplicationName(@NotNull final AcVersion version) {
      // The same application name is returned for every version.
      return "SCENEOE";
   }

   @Override
   public @NotNull EnumBitMask<CapabilityFlags> getCapabilityFlags() {
      return CapabilityFlags.ERASE_NO_PROXY_WARN;
   }

   @Override
   public @NotNull MissingSeverity getMissingSeverity() {
      return MissingSeverity.Venial;
   }

   @Override
   public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
      // The DWG and DXF variants return the same flag set.
      return PrivacyLeakFlags.NAMES;
   }

   @Override
   public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
      return PrivacyLeakFlags.NAMES;
   }

   @Override
   public void accept(@NotNull final AcEntityVisitor visitor) {
      visitor.visit(this);
   }

   public static final String ENTITY_TYPE = "LIGHT";

   /**
    * Returns the type of the entity represented by this object, e.g. LINE.
    *
    * @return the DXF record name
    */
   @Override
   public @NotNull String getEntityType() {
      return ENTITY_TYPE;
   }

   /**
    * Calculates the bounds of the entity. If the bounds already contains other
    * entity bounds, the bounds of this entity are added.
    *
    * @param bounds         the bounds so far
    * @param transformation the transformation matrix for the current block context
    * @param rayBoundsMode  how to handle rays
    * @param emptyAllowed   If set to {@code true}, the missing of bounds is allowed, and an invalid
    *                       bounds is set as the result.
    */
   @Override
   public void addBounds(@NotNull final VariableBounds3D bounds,
                         @NotNull final Transformation3D transformation,
                         @NotNull final RayBoundsHandling rayBoundsMode,
                         final boolean emptyAllowed) {
      // Only the transformed position is added. The target location, rayBoundsMode and
      // emptyAllowed have no effect on the bounds.
      bounds.add(transformation.mult(position));
   }

   @Override
   public void translate(final double tx, final double ty, final double tz) throws AcException {
      // Position and target move by the same offset, so the vector from position to target is
      // unchanged.
      position = position.plus(tx, ty, tz);
      targetLocation = targetLocation.plus(tx, ty, tz);
   }

   @Override
   public @Nullable String getMainAutocadClassName() {
      return AUTOCAD_CLASS_NAME;
   }

   /**
    * Key into the read state's temporary data that marks the first group 90 as already read.
    */
   private static final String KEY_90 = ENTITY_TYPE + "#90";

   @Override
   public boolean setGroup(final short groupCode, @NotNull final String name, @NotNull final DxfReadState state) {
      // Group 1 holds the light name. The parameter shadows the field, which is why this.name is
      // used. Any other string group goes to the superclass.
      if (groupCode == 1) {
         this.name = name;
         return true;
      } else {
         return super.setGroup(groupCode, name, state);
      }
   }

   @Override
   public boolean setGroup(final short groupCode, final double value, @NotNull final DxfReadState state) {
      switch (groupCode) {
         case 10:
         case 20:
         case 30:
            // Codes 10, 20 and 30 are passed to CoordHelper with the current position, and the
            // point it returns replaces the position. Codes 11, 21 and 31 do the same for the
            // target.
            position = CoordHelper.set(position, groupCode, value);
            return true;
         case 11:
         case 21:
         case 31:
            targetLocation = CoordHelper.set(targetLocation, groupCode, value);
            return true;
         case 40:
            intensity = value;
            return true;
         case 41:
            attenuationStartLimit = value;
            return true;
         case 42:
            attenuationEndLimit = value;
            return true;
         case 50:
            // Both spot angles are read as degrees.
            hotSpotAngle = Angle.degrees(value);
            return true;
         case 51:
            falloffAngle = Angle.degrees(value);
            return true;
         default:
            return super.setGroup(groupCode, value, state);
      }
   }

   @Override
   public boolean setGroup(final short groupCode, final short value, @NotNull final DxfReadState state) {
      switch (groupCode) {
         case 63:
            filterColorIndex = value;
            return true;
         case 70:
            // Enum codes are decoded by fromInternal, which is also given the current value.
            lightType = LightType.fromInternal(value, lightType);
            return true;
         case 72:
            attenuationType = AttenuationType.fromInternal(value, attenuationType);
            return true;
         case 73:
            shadowType = ShadowType.fromInternal(value, shadowType);
            return true;
         case 280:
            shadowMapSoftness = value;
            return true;
         case 290:
            // Groups 290 to 293 are flags, where any nonzero value means true.
            switchedOn = value != 0;
            return true;
         case 291:
            plottingGlyph = value != 0;
            return true;
         case 292:
            usingAttenuationLimits = value != 0;
            return true;
         case 293:
            castingShadows = value != 0;
            return true;
         default:
            return super.setGroup(groupCode, value, state);
      }
   }

   @Override
   public boolean setGroup(final short groupCode, final int value, @NotNull final DxfReadState state) {
      switch (groupCode) {
         case 90:
            // the first group 90 is the format version, a following one is the filter color
            if (state.getTemporaryData(KEY_90) != null) {
               // A shortcut colour is tried first. If fromShortcut yields null, the value is read
               // as an RGB colour instead. Both the RGB and the nearest palette index are then
               // updated from that colour.
               AcColor color = AcColor.fromShortcut(value);
               if (color == null) {
                  color = AcColor.fromRgbColor(value);
               }
               // The ARGB value is resolved against the classic colour palette.
               filterColorRGB = color.getArgb(AcColorModel.getClassicColors());
               filterColorIndex = color.getBestMatchingColorIndex();
            } else {
               formatVersion = value;
               // Marks the first group 90 as seen, so any later group 90 in the same read state is
               // taken as a colour.
               state.setTemporaryData(KEY_90, true);
            }
            return true;
         case 91:
            shadowMapSize = value;
            return true;
         case 421:
            // Group 421 replaces only the RGB value; the palette index stays as read from group
            // 63.
            filterColorRGB = value;
            return true;
         default:
            return super.setGroup(groupCode, value, state);
      }
   }

   @Override
   public void write(@NotNull final ExtendedDxfWriter writer) throws AcException {
      // The format version goes out as the first group 90. That order keeps the reader's first-90
      // rule mapping it back to formatVersion rather than to the colour.
      writePreamble(writer, false);
      writer.writeInt32(90, formatVersion);
      writer.write(1, name);
      writer.writeInt16(70, lightType.getInternalValue());
      writer.write(290, switchedOn);
      // ACAD 2004 and newer get the filter colour as index 63 plus RGB 421. Older versions get a
      // single group 90 with the true-colour type code ORed onto the low 24 bits of the RGB, so
      // 0x12345678 contributes 0x345678.
      if (writer.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2004)) {
         writer.writeInt16(63, filterColorIndex);
         writer.writeInt32(421, filterColorRGB);
      } else {
         writer.writeInt32(90, AcColor.ColorType.TrueColor.code | (filterColorRGB & 0xffffff));
      }
      writer.write(291, plottingGlyph);
      writer.writeFloat(40, intensity);
      writer.write(10, position);
      writer.write(11, targetLocation);
      // Attenuation type and shadow type are written as their enum ordinals.
      writer.writeInt16(72, attenuationType.ordinal());
      writer.write(292, usingAttenuationLimits);
      writer.writeFloat(41, attenuationStartLimit);
      writer.writeFloat(42, attenuationEndLimit);
      writer.write(50, hotSpotAngle);
      writer.write(51, falloffAngle);
      writer.write(293, castingShadows);
      writer.writeInt16(73, shadowType.ordinal());
      writer.writeInt32(91, shadowMapSize);
      writer.writeInt16(280, shadowMapSoftness);

      // Extended data and any unknown embedded objects close the record.
      writeEEDAndUnknownEmbeddedObjects(writer);
   }

   /**
    * The translation key for the FormatVersion property.
    */
   static final String I18N_TAG_FORMAT_VERSION = "AcLight:formatVersion";
   /**
    * The translation key for the Name property.
    */
   static final String I18N_TAG_NAME = "AcLight:name";
   /**
    * The translation key for the SwitchedOn property.
    */
   static final String I18N_TAG_STATE = "AcLight:switchedOn";
   /**
    * The translation key for the FilterColor property.
    */
   static final String I18N_TAG_FILTER_COLOR = "AcLight:filterColor";
   /**
    * The translation key for the PlottingGlyph property.
    */
   static final String I18N_TAG_PLOTTING_GLYPH = "AcLight:plottingGlyph";
   /**
    * The translation key for the Intensity property.
    */
   static final String I18N_TAG_INTENSITY = "AcLight:intensity";
   /**
    * The translation key for the LightType property.
    */
   static final String I18N_TAG_TYPE = "AcLight:lightType";
   /**
    * The translation key for the Position property.
    */
   static final String I18N_TAG_POSITION = "AcLight:position";
   /**
    * The translation key for the Target Location property.
    */
   static final String I18N_TAG_TARGET_LOCATION = "AcLight:targetLocation";
   /**
    * The translation key for the AttenuationType property.
    */
   static final String I18N_TAG_ATTENUATION_TYPE = "AcLight:attenuationType";
   /**
    * The translation key for the UsingAttenuationLimits property.
    */
   static final String I18N_TAG_USING_ATTENUATION_LIMITS = "AcLight:usingAttenuationLimits";
   /**
    * The translation key for the AttenuationStartLimit property.
    */
   static final String I18N_TAG_ATTENUATION_START_LIMIT = "AcLight:attenuationStartLimit";
   /**
    * The translation key for the ATTENUATION_END_LIMIT property.
    */
   static final String I18N_TAG_ATTENUATION_END_LIMIT = "AcLight:attenuationEndLimit";
   /**
    * The translation key for the HotSpotAngle property.
    */
   static final String I18N_TAG_HOT_SPOT_ANGLE = "AcLight:hotSpotAngle";
   /**
    * The translation key for the FalloffAngle property.
    */
   static final String I18N_TAG_FALLOFF_ANGLE = "AcLight:falloffAngle";
   /**
    * The translation key for the CastingShadows property.
    */
   static final String I18N_TAG_CASTING_SHADOWS = "AcLight:castingShadows";
   /**
    * The translation key for the ShadowType property.
    */
   static final String I18N_TAG_SHADOW_TYPE = "AcLight:shadowType";
   /**
    * The translation key for the ShadowMapSize property.
    */
   static final String I18N_TAG_SHADOW_MAP_SIZE = "AcLight:shadowMapSize";
   /**
    * The translation key for the ShadowMapSoftness property.
    */
   static final String I18N_TAG_SHADOW_MAP_SOFTNESS = "AcLight:shadowMpaSoftness";
   /**
    * The translation key prefix for all properties of this object.
    */
   private static final String I18N_PREFIX = "AcLight:";

   @Override
   public void collectProperties(@NotNull final Consumer<PropertyInfo> consumer) {
      // Superclass properties come first, followed by one entry per light field with the DXF codes
      // it maps to. Enum fields are shown by their localised names. The filter colour is built
      // from the RGB value and listed under both 63 and 421.
      super.collectProperties(consumer);
      consumer.accept(ObjectPropertyInfo.get(I18N_TAG_FORMAT_VERSION, formatVersion, 90));
      consumer.accept(ObjectPropertyInfo.get(I18N_TAG_NAME, name, 1));
      consumer.accept(ObjectPropertyInfo.get(I18N_TAG_TYPE, lightType.simpleLocalized(), 70));
      consumer.accept(ObjectPropertyInfo.get(I18N_TAG_STATE, switchedOn, 290));
      consumer.accept(ObjectPropertyInfo.get(I18N_TAG_FILTER_COLOR, AcColor.fromRgbColor(filterColorRGB), 63, 421));
      consumer.accept(ObjectPropertyInfo.get(I18N_TAG_PLOTTING_GLYPH, plottingGlyph, 291));
      consumer.accept(ObjectPropertyInfo.get(I18N_TAG_INTENSITY, intensity, 40));
      consumer.accept(ObjectPropertyInfo.get(I18N_TAG_POSITION, position, 10, 20, 30));
      consumer.accept(ObjectPropertyInfo.get(I18N_TAG_TARGET_LOCATION, targetLocation, 11, 21, 31));
      consumer.accept(ObjectPropertyInfo.get(I18N_TAG_ATTENUATION_TYPE, attenuationType.simpleLocalized(), 72));
      consumer.accept(ObjectPropertyInfo.get(I18N_TAG_USING_ATTENUATION_LIMITS, usingAttenuationLimits, 292));
      consumer.accept(ObjectPropertyInfo.get(I18N_TAG_ATTENUATION_START_LIMIT, attenuationStartLimit, 41));
      consumer.accept(ObjectPropertyInfo.get(I18N_TAG_ATTENUATION_END_LIMIT, attenuationEndLimit, 42));
      consumer.accept(ObjectPropertyInfo.get(I18N_TAG_HOT_SPOT_ANGLE, hotSpotAngle, 50));
      consumer.accept(ObjectPropertyInfo.get(I18N_TAG_FALLOFF_ANGLE, falloffAngle, 51));
      consumer.accept(ObjectPropertyInfo.get(I18N_TAG_CASTING_SHADOWS, castingShadows, 293));
      consumer.accept(ObjectPropertyInfo.get(I18N_TAG_SHADOW_TYPE, shadowType.simpleLocalized(), 73));
      consumer.accept(ObjectPropertyInfo.get(I18N_TAG_SHADOW_MAP_SIZE, shadowMapSize, 91));
      consumer.accept(ObjectPropertyInfo.get(I18N_TAG_SHADOW_MAP_SOFTNESS, shadowMapSoftness, 280));
   }

   /**
    * The hot spot defaults to 45 degrees and the falloff to 50, so the falloff cone is the wider
    * of the two.
    */
   public static final Angle DEFAULT_HOT_SPOT_ANGLE = Angle.degrees(45);
   public static final Angle DEFAULT_FALLOFF_ANGLE = Angle.degrees(50);
}
