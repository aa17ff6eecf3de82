/*
 * Reads diameter dimensions from DWG: the dimension base reader handles the common data, and this
 * class adds the arc-line intersection, definition point and leader length and reports the
 * Diameter type.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcDiametricDimension;
import de.torrino.ac.db.AcDimension;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * Diameter dimension reader for DWG.
 *
 */
class DwgDiameterDimensionReader extends DwgBasicDimensionReader<AcDiametricDimension> {
  /**
   * The DWG object type.
   */
  public static final int DWG_OBJECT_TYPE = 26;

  @Override
  protected @NotNull AcDimension.Type getDimensionType() {
    return AcDimension.Type.Diameter;
  }

  @Override
  protected @NotNull AcDiametricDimension create(@NotNull final DwgReader reader) {
    return new AcDiametricDimension(reader.getDrawing());
  }

  @Override
  protected void readInternalData(@NotNull final DwgReader reader, @NotNull final ObjectInfo info, @NotNull final AcDiametricDimension dimension) throws IOException {
    // The superclass read runs first, and the three diameter fields follow it in this exact order
    // in the stream.
    super.readInternalData(reader, info, dimension);
    dimension.setArcLineIntersection(reader.readBitPoint3D());
    dimension.setDefinitionPoint(reader.readBitPoint3D());
    dimension.setLeaderLength(reader.readBitDouble());
  }
}
