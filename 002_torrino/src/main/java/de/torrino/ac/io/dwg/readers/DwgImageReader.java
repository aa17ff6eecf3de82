/*
 * Identifies the IMAGE entity and creates an AcImage bound to the drawing. All field decoding is
 * inherited from the image base reader, including the clipping boundary and the IMAGEDEF and
 * reactor handles.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcImage;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * dwg entity reader for IMAGE
 */
class DwgImageReader extends DwgImageBaseReader<AcImage>
{
  @Override
  @NotNull
  public AcImage create(@NotNull DwgReader reader)
  {
    return new AcImage(reader.getDrawing());
  }

  @Override
  @NotNull
  public String getDxfObjectType()
  {
    return "IMAGE";
  }

  @Override
  @Nullable
  public Integer getDwgObjectType()
  {
    return null;
  }

  @Override
  @NotNull
  public String getAcClass()
  {
    return "AcDbRasterImage";
  }

  @Override
  @NotNull
  public Class<AcImage> getDecaffClass()
  {
    return AcImage.class;
  }
}
