/*
 * Reads BODY entities from DWG: the ACIS base reader fills a new AcBody, and the drawing is then
 * warned when the result is marked as an unknown entity.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBody;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * {@code BODY} reader for DWG.
 *
 */
class DwgBodyReader extends DwgAcisBasedEntityReader<AcBody> {
  /**
   * The DWG object type.
   */
  public static final int DWG_OBJECT_TYPE = 39;

  @Override
  protected @NotNull AcBody create(@NotNull final DwgReader reader) {
    return new AcBody(reader.getDrawing());
  }

  @Override
  protected void readInternalData(@NotNull final DwgReader reader, @NotNull final ObjectInfo info, @NotNull final AcBody body) throws IOException {
    super.readInternalData(reader, info, body);

    // The check runs after the base read so that it sees the state that read produced.
    if (body.isUnknownEntity()) {
      reader.getDrawing().warnUnknownEntity(body.getEntityType());
    }
  }

  @Override
  public @NotNull String getDxfObjectType() {
    return "BODY";
  }

  @Override
  public @NotNull String getAcClass() {
    return "AcDbModelerGeometry";
  }
}
