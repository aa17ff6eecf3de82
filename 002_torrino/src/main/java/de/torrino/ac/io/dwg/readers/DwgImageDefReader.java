/*
 * Decodes an IMAGEDEF object into an AcImageDef obtained from the drawing reader. It reads the
 * raster's pixel size, file name, loaded state, resolution unit and default pixel size. Image
 * entities point to this object through the first handle that the image base reader resolves after
 * reading.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcImageDef;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

/**
 * dwg reader for IMAGEDEF
 */
class DwgImageDefReader extends DwgObjectReader<AcImageDef>
{
  @Override
  @NotNull
  protected AcImageDef create(@NotNull DwgReader reader)
  {
    return reader.createImageDef();
  }

  /**
   * Fields are read strictly in stream order, since each read advances the bit cursor. Swapping
   * two calls would misalign every later value.
   */
  @Override
  protected void readObjectData(@NotNull DwgReader reader, @NotNull ObjectReadInfo objectReadInfo, @NotNull AcImageDef object) throws IOException
  {
    // 90       BL      Class version
    object.setClassVersion(reader.readBitLong());
    // 10       2RD     Image size in pixels
    object.setImageSizePixel(reader.readRawVector2D());
    //  1       TV      File name
    object.setFileName(reader.readVariableText());
    // 280      B       Loaded state
    object.setImageIsLoaded(reader.readBool());
    // 281      RC      Resolution units
    object.setResolutionUnit(AcImageDef.ResolutionUnit.fromInternal(reader.readRawChar()));
    // 11       2RD     Default size of a pixel
    object.setDefaultPixelSize(reader.readRawVector2D());
  }

  @Override
  @NotNull
  public String getDxfObjectType()
  {
    return "IMAGEDEF";
  }

  @Override
  @Nullable
  public Integer getDwgObjectType()
  {
    // Returns null, so only the DXF name and the class name identify this reader.
    return null;
  }

  @Override
  @NotNull
  public String getAcClass()
  {
    return "AcDbRasterImageDef";
  }

  @Override
  @NotNull
  public Class<AcImageDef> getDecaffClass()
  {
    return AcImageDef.class;
  }
}
