/*
 * Decodes an IMAGEDEF_REACTOR object. Its only own field is the class version. Image entities
 * reach it through the second handle that the image base reader resolves.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcImageDefReactor;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

/**
 * dwg reader for IMAGEDEF_REACTOR
 */
class DwgImageDefReactorReader extends DwgObjectReader<AcImageDefReactor>
{
  @Override
  @NotNull
  protected AcImageDefReactor create(@NotNull DwgReader reader)
  {
    return new AcImageDefReactor(reader.getDrawing());
  }

  /**
   * Reads only the bit-long class version. Any field added here must follow it in stream order.
   */
  @Override
  protected void readObjectData(@NotNull DwgReader reader, @NotNull ObjectReadInfo objectReadInfo, @NotNull AcImageDefReactor object) throws IOException
  {
    // 90       BL      Class version
    object.setClassVersion(reader.readBitLong());
  }

  @Override
  @NotNull
  public String getDxfObjectType()
  {
    return "IMAGEDEF_REACTOR";
  }

  @Override
  @Nullable
  public Integer getDwgObjectType()
  {
    // No numeric DWG type is reported for this reader; only the DXF name and the class name below
    // identify it.
    return null;
  }

  @Override
  @NotNull
  public String getAcClass()
  {
    return "AcDbRasterImageDefReactor";
  }

  @Override
  @NotNull
  public Class<AcImageDefReactor> getDecaffClass()
  {
    return AcImageDefReactor.class;
  }

}
