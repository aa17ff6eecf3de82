/*
 * Reads CIRCLE entities from DWG: it creates an AcCircle for the drawing and reports its DXF type
 * and class name, leaving all field reading to the circle base reader.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcCircle;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

/**
 * {@code CIRCLE} reader for DWG.
 */
class DwgCircleReader extends DwgCircleBaseReader<AcCircle> {
  /**
   * The DWG object type.
   */
  public static final int DWG_OBJECT_TYPE = 18;

  @Override
  protected @NotNull AcCircle create(@NotNull final DwgReader reader) {
    return new AcCircle(reader.getDrawing());
  }

  @Override
  public @NotNull String getDxfObjectType() {
    return "CIRCLE";
  }

  @Override
  public @NotNull String getAcClass() {
    return "AcDbCircle";
  }
}
