/*
 * Holds viewport shading settings (grid major value, default lighting flag, light count,
 * brightness, contrast and ambient colour) on top of the inherited style references. Reading goes
 * through the DXF callbacks, each matching a group code to a field and returning true when it took
 * the code. visitTable writes the parent's references first and then these codes back. The copy
 * constructor lets the parent copy the references and then takes over each field, sharing the
 * ambientColor instance, whose fields are final.
 */
package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

import java.util.Collection;

import unnamed.ReadContext;
import unnamed.CountingWriter;

/**
 * Class ViewportShading
 *
 */
public class ViewportShading extends ViewportStyleReferences
{

  //================================================
  // Static variables
  //================================================
  public static final ShadingColor DEFAULT_SHADING = new ShadingColor(Colour.white);

  //================================================
  // Variables
  //================================================
  private short gridMajor;
  private boolean defaultLighting;
  private LightCount lightCount;
  private double brightness;
  private double contrast;

  /**
   * Starts as white with the index that Colour.white reports; groups 63 and 421 replace it while
   * reading.
   */
  private ShadingColor ambientColor = DEFAULT_SHADING;

  //================================================
  // Constructors
  //================================================

  public ViewportShading()
  {
    // Without this, lightCount would be null and the ordinal call in visitTable would fail.
    this.lightCount = LightCount.OneDistantLight;
  }

  public ViewportShading(ViewportShading other, CopyContext ctx)
  {
    // The parent registers copies of the three references, which are filled in later through the
    // link objects.
    super(other, ctx);
    this.gridMajor = other.gridMajor;
    this.defaultLighting = other.defaultLighting;
    this.lightCount = other.lightCount;
    this.brightness = other.brightness;
    this.contrast = other.contrast;
    this.ambientColor = other.ambientColor;
  }

  //================================================
  // Methods
  //================================================

  public void setGridMajor(short ambientIndex)
  {
    this.gridMajor = ambientIndex;
  }

  public void setDefaultLighting(boolean shadowsEnabled)
  {
    this.defaultLighting = shadowsEnabled;
  }

  public void setLightCount(LightCount lightCount)
  {
    this.lightCount = lightCount;
  }

  public void setBrightness(double azimuth)
  {
    this.brightness = azimuth;
  }

  public void setContrast(double altitude)
  {
    this.contrast = altitude;
  }

  public void setAmbientColor(ShadingColor shading)
  {
    this.ambientColor = shading;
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
        this.brightness = theValue;
        return true;
      case 142:
        this.contrast = theValue;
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
        this.gridMajor = theValue;
        return true;
      case 63:
        // Group 63 replaces the whole colour with an indexed colour, so both index and value come
        // from this one short.
        this.ambientColor = new ShadingColor(Colour.indexedAlt(theValue));
        return true;
      case 292:
        // Any non-zero value counts as true.
        this.defaultLighting = theValue != 0;
        return true;
      case 282:
        // Written back as the ordinal in visitTable, so reading and writing both depend on
        // LightCount's constant order.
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
        // Group 421 keeps the colour index and swaps only the colour value. The current colour is
        // passed as the default, and withColor returns the same instance if nothing changed.
        this.ambientColor = this.ambientColor.withColor(Colour.fromOrDefault(anInt, this.ambientColor.getColor()));
        return true;
      case 431:
        // Group 431 is only logged, and the break leads to false, so the caller treats it as not
        // handled.
        Debug.message("Really happens: shading colors with 431 group!");
        break;
    }
    return false;
  }

  /**
   * handleString is inherited, so the 332, 333 and 348 material references are still read by
   * ViewportStyleReferences.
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
    // References 332, 333 and 348 are written before the shading groups.
    super.visitTable(writer);

    // Groups 61 and 63 go through writeIntIfChanged with 0 as the reference value; the remaining
    // groups use the add calls without such a test.
    writer.writeIntIfChanged(61, this.gridMajor, 0);
    writer.addBoolean(292, this.defaultLighting);
    writer.addShort(282, this.lightCount.ordinal());
    writer.addDouble(141, this.brightness);
    writer.addDouble(142, this.contrast);
    writer.writeIntIfChanged(63, this.ambientColor.getColorIndex(), 0);
    // The full encoded colour goes under 421 and the index under 63, matching the two read paths.
    writer.addInt(421, this.ambientColor.getColor().getEncodedValue());
  }


  //================================================
  // Interface NodeCollector
  //================================================
  @Override
  public void collect(Collection<Node> aSet)
  {
  }

}// ViewportShading
