package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

import java.util.Collection;

import unnamed.ReadContext;
import unnamed.CountingWriter;

/**
 * Class ShadingEntity
 *
 */
public class ShadingEntity extends MaterialEntity
{

  //================================================
  // Static variables
  //================================================
  public static final ShadingColor DEFAULT_SHADING = new ShadingColor(Colour.white);

  //================================================
  // Variables
  //================================================
  private short ambientIndex;
  private boolean shadowsEnabled;
  private LightCount lightCount;
  private double azimuth;
  private double altitude;

  /**
   * ShadingColor has only final fields and withColor returns new instances, so every entity can
   * share this default.
   */
  private ShadingColor shading = DEFAULT_SHADING;

  //================================================
  // Constructors
  //================================================

  public ShadingEntity()
  {
    // writeDxf calls lightCount.ordinal(), so this field needs a value before any write.
    this.lightCount = LightCount.OneDistantLight;
  }

  public ShadingEntity(ShadingEntity other, CopyContext ctx)
  {
    // The superclass copies the material handles through the context. The remaining fields are
    // plain values or shared immutable ShadingColor instances.
    super(other, ctx);
    this.ambientIndex = other.ambientIndex;
    this.shadowsEnabled = other.shadowsEnabled;
    this.lightCount = other.lightCount;
    this.azimuth = other.azimuth;
    this.altitude = other.altitude;
    this.shading = other.shading;
  }

  //================================================
  // Methods
  //================================================

  public void setAmbientIndex(short ambientIndex)
  {
    this.ambientIndex = ambientIndex;
  }

  public void setShadowsEnabled(boolean shadowsEnabled)
  {
    this.shadowsEnabled = shadowsEnabled;
  }

  public void setLightCount(LightCount lightCount)
  {
    this.lightCount = lightCount;
  }

  public void setAzimuth(double azimuth)
  {
    this.azimuth = azimuth;
  }

  public void setAltitude(double altitude)
  {
    this.altitude = altitude;
  }

  public void setShading(ShadingColor shading)
  {
    this.shading = shading;
  }

  //================================================
  // Implementation of DxfHandler
  //================================================
  @Override
  public boolean onDouble(final short aCode, final double theValue, ReadContext ctx)
  {
    switch (aCode)
    {
      case 141:
        this.azimuth = theValue;
        return true;
      case 142:
        this.altitude = theValue;
        return true;
    }
    return false;
  }

  @Override
  public boolean onShort(final short aCode, final short theValue, ReadContext ctx)
  {
    switch (aCode)
    {
      case 61:
        this.ambientIndex = theValue;
        return true;
      case 63:
        // Group 63 replaces the whole shading, including any colour set earlier by 421. A 421 read
        // after it keeps this index and replaces only the colour.
        this.shading = new ShadingColor(Colour.indexedAlt(theValue));
        return true;
      case 292:
        // Any nonzero value means shadows are on.
        this.shadowsEnabled = theValue != 0;
        return true;
      case 282:
        // Ordinal code; unknown codes give OneDistantLight.
        this.lightCount = LightCount.fromCode(theValue);
        return true;
    }
    return false;
  }

  @Override
  public boolean onInt(final short aCode, final int anInt, ReadContext ctx)
  {
    switch (aCode)
    {
      case 421:
        // A value fromOrDefault cannot use keeps the current colour, and an equal colour keeps the
        // same ShadingColor instance.
        this.shading = this.shading.withColor(Colour.fromOrDefault(anInt, this.shading.getColor()));
        return true;
      case 431:
        // Logged only and not consumed, so the method returns false.
        Debug.message("Really happens: shading colors with 431 group!");
        break;
    }
    return false;
  }

  /**
   * handleString is inherited, so the 332, 333 and 348 material references are still read by
   * MaterialEntity.
   */
  @Override
  public boolean onBytes(final short aCode, final byte[] data, ReadContext ctx)
  {
    return false;
  }

  @Override
  public boolean onEnd(ReadContext context)
  {
    return true;
  }

  @Override
  public void visitTable(CountingWriter writer)
  {
    // Material references are written first, then the shading values.
    super.visitTable(writer);

    writer.writeIntIfChanged(61, this.ambientIndex, 0);
    writer.addBoolean(292, this.shadowsEnabled);
    // Written as the ordinal that LightCount.fromCode reads back.
    writer.addShort(282, this.lightCount.ordinal());
    writer.addDouble(141, this.azimuth);
    writer.addDouble(142, this.altitude);
    // Codes 61 and 63 are passed 0 as the value to compare against, while 421 is always written.
    writer.writeIntIfChanged(63, this.shading.getColorIndex(), 0);
    writer.addInt(421, this.shading.getColor().getEncodedValue());
  }


  //================================================
  // Interface NodeCollector
  //================================================
  @Override
  public void collect(Collection<Node> aSet)
  {
  }

}// ShadingEntity
