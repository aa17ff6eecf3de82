/*
 * Holds the shading values stored with AC 2007 objects (brightness, contrast, ambient color,
 * default lighting and major grid line frequency) on top of the three object handles that
 * ShadingReferences keeps. A DXF reader calls the typed setGroup overloads once per group code,
 * and each returns true only for the codes it handles. String groups are not overridden here, so
 * they reach the parent, which parses the handles. write emits the parent's handle groups first
 * and then this class's groups, in the same order that a later read of that output meets them.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.util.Enums;
import de.torrino.util.debug.Debug;

import java.util.function.Consumer;

/**
 * A {@code ShadingSettings} is used to store shading data (see AC 2007 version for objects savings).
 */
public class ShadingSettings extends ShadingReferences
{

  /**
   * One shared instance is enough as the default, because AmbientColor has only final fields and
   * its with-methods create new instances instead of changing this one.
   */
  public static final AmbientColor DEFAULT_AMBIENT_COLOR = new AmbientColor(AcColor.DEFAULT_COLOR);

  public ShadingSettings()
  {
    // Only the lighting type needs setting here; the numbers and flag keep their Java defaults of
    // 0 and false, and ambientColor keeps DEFAULT_AMBIENT_COLOR from its field initializer.
    this.defaultLightingType = LightingType.OneDistantLight;
  }

  public ShadingSettings(@NotNull ShadingSettings src, @NotNull CloneContext context)
  {
    // The parent does not copy the handles directly; it registers clone listeners that fill them
    // in once the referenced objects have been cloned.
    super(src, context);

    this.majorGridLinesFrequency = src.majorGridLinesFrequency;
    this.defaultLightingOn = src.defaultLightingOn;
    this.defaultLightingType = src.defaultLightingType;
    this.brightness =  src.brightness;
    this.contrast = src.contrast;
    // The ambient color reference is shared with the source because AmbientColor instances cannot
    // change.
    this.ambientColor = src.ambientColor; // The value object does not need cloning
  }

  /*
   * Some getters / setters
   */

  public short getMajorGridLinesFrequency()
  {
    return majorGridLinesFrequency;
  }

  public void setMajorGridLinesFrequency(short majorGridLinesFrequency)
  {
    this.majorGridLinesFrequency = majorGridLinesFrequency;
  }

  public boolean isDefaultLightingOn()
  {
    return defaultLightingOn;
  }

  public void setDefaultLightingOn(boolean defaultLightingOn)
  {
    this.defaultLightingOn = defaultLightingOn;
  }

  @NotNull
  public LightingType getDefaultLightingType()
  {
    return defaultLightingType;
  }

  public void setDefaultLightingType(@NotNull LightingType defaultLightingType)
  {
    this.defaultLightingType = defaultLightingType;
  }

  public double getBrightness()
  {
    return brightness;
  }

  public void setBrightness(double brightness)
  {
    this.brightness = brightness;
  }

  public double getContrast()
  {
    return contrast;
  }

  public void setContrast(double contrast)
  {
    this.contrast = contrast;
  }

  @NotNull
  public AmbientColor getAmbientColor()
  {
    return ambientColor;
  }

  public void setAmbientColor(@NotNull AmbientColor ambientColor)
  {
    this.ambientColor = ambientColor;
  }

  @Override
  public boolean setGroup(short groupCode, double value, @NotNull DxfReadState state)
  {
    // Only the two double-valued groups 141 and 142 are handled; any other code returns false so
    // the caller can try elsewhere.
    switch (groupCode)
    {
      case 141:
        brightness = value;
        return true;

      case 142:
        contrast = value;
        return true;

      default:
        return false;
    }
  }

  @Override
  public boolean setGroup(short groupCode, short value, @NotNull DxfReadState state)
  {
    switch (groupCode)
    {
      case 61:
        majorGridLinesFrequency = value;
        return true;

      case 63:
        // The ACI stored in the new value comes from the color's best-matching index, not directly
        // from the group value.
        ambientColor = new AmbientColor(AcColor.fromIndex(value));
        return true;

      case 282:
        // Unknown codes fall back to OneDistantLight; for example, a stored 5 yields
        // OneDistantLight.
        defaultLightingType = LightingType.fromInternal(value);
        return true;

      case 292:
        // Any non-zero value turns lighting on, so both 1 and -1 give true.
        defaultLightingOn = value != 0;
        return true;

      default:
        return false;
    }
  }

  @Override
  public boolean setGroup(short groupCode, int value, @NotNull DxfReadState state)
  {
    switch (groupCode)
    {
      case 421:
        // Group 421 swaps only the true color and keeps the current ACI. write emits 63 before
        // 421, so reading that output applies the index first and the true color on top; in the
        // reverse order, a later 63 would replace the true color.
        ambientColor = ambientColor.withColor(AcColor.fromShortcut(value, ambientColor.getColor()));
        return true;

      case 431:
        // The group is logged as an error and then reported as unhandled.
        Debug.error("Really happens: shading colors with 431 group!");
        return false;

      default:
        return false;
    }
  }

  /**
   * {@inheritDoc}
   * <p>
   * This does not handle byte[] data.
   * </p>
   */
  @Override
  public boolean setGroup(short groupCode, @NotNull byte[] value, @NotNull DxfReadState state)
  {
    return false;
  }

  @Override
  public boolean finishRead(@NotNull DxfReadState state)
  {
    return true;
  }

  @Override
  public void write(@NotNull ExtendedDxfWriter out)
    throws AcException
  {
    // The parent's handle groups 332, 333 and 348 are written before the shading values.
    super.write(out);
    out.writeInt16(61, majorGridLinesFrequency, 0);
    out.write(292, defaultLightingOn);
    // The ordinal is written so that LightingType.fromInternal maps it back to the same constant
    // on read.
    out.writeInt16(282, defaultLightingType.ordinal());
    out.writeFloat(141, brightness);
    out.writeFloat(142, contrast);
    // Both the index (63) and the true color (421) are written, which is what the read path
    // expects in order to rebuild the whole AmbientColor.
    out.writeInt16(63, ambientColor.getACI(), 0);
    out.writeInt32(421, ambientColor.getColor().getShortcut());
  }

  @Override
  public void collectProperties(@NotNull Consumer<PropertyInfo> collector)
  {
    super.collectProperties(collector);
  }

  private short majorGridLinesFrequency;

  private boolean defaultLightingOn;

  @NotNull
  private LightingType defaultLightingType;

  private double brightness;

  private double contrast;

  private AmbientColor ambientColor = DEFAULT_AMBIENT_COLOR;

  public enum LightingType
  {
    OneDistantLight,
    TwoDistantLights;

    /**
     * Used for conversion.
     */
    private static final LightingType[] VALUES = values();


    /**
     * Returns a LightingType for an internal value.
     *
     * @param v the internal representation (a 16 bit integer)
     *
     * @return the corresponding enum value (or the default value if the internal value is not that of any known enum value)
     */
    public static LightingType fromInternal(int v)
    {
      // Any value outside the ordinal range, negative or too large, gives OneDistantLight.
      return Enums.getEnumFromOrdinal(VALUES, v, OneDistantLight);
    }
  }

  /**
   * This class combines the ACI and the true color representation of the ambient color.
   */
  public static final class AmbientColor
  {
    public AmbientColor(short ACI, @NotNull AcColor color)
    {
      this.ACI = ACI;
      this.color = color;
    }

    public AmbientColor(@NotNull AcColor color)
    {
      // The ACI is derived from the color, so it can differ from the index that the color was
      // created from.
      this(color.getBestMatchingColorIndex(), color);
    }

    public short getACI()
    {
      return ACI;
    }

    @NotNull
    public AcColor getColor()
    {
      return color;
    }

    public AmbientColor withACI(short ACI)
    {
      // When nothing changes, the same instance is returned, so reference equality is kept for
      // unchanged values.
      if (ACI== this.ACI)
      {
        return this;
      }
      else
      {
        return new AmbientColor(ACI, this.color);
      }
    }

    public AmbientColor withColor(@NotNull AcColor color)
    {
      // As with withACI, the existing instance is returned when the colors are equal.
      if (color.equals(this.color))
      {
        return this;
      }
      else
      {
        return new AmbientColor(this.ACI, color);
      }
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o)
    {
      if (this == o)
        return true;
      if (o == null || getClass() != o.getClass())
        return false;

      AmbientColor that = (AmbientColor) o;

      if (ACI != that.ACI)
        return false;
      //noinspection RedundantIfStatement
      if (!color.equals(that.color))
        return false;

      return true;
    }

    @Override
    public int hashCode()
    {
      // Combines ACI and color in the usual 31-multiplier way; for example, ACI 7 gives 217 plus
      // the color's hash code.
      int result = ACI;
      result = 31 * result + color.hashCode();
      return result;
    }

    private final short ACI;

    @NotNull
    private final AcColor color;
  }
}
