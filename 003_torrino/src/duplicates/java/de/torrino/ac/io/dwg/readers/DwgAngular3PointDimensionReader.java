/*
 * Reads three-point angular dimensions: after the shared dimension fields from the base reader,
 * four 3D points follow in stream order, namely the definition point, both extension line starts
 * and the angle tip point. The dimension type reported is Angular3Point.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.Ac3PointAngularDimension;
import de.torrino.ac.db.AcDimension;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * Reads an ANGULAR 3 POINT DIMENSION objects.
 */
class DwgAngular3PointDimensionReader extends DwgBasicDimensionReader<Ac3PointAngularDimension> {

  /**
   * The DWG object type of the read object.
   */
  public static final int DWG_OBJECT_TYPE = 23;

  /**
   * {@inheritDoc}
   */
  @Override
  @NotNull
  protected AcDimension.Type getDimensionType() {
    return AcDimension.Type.Angular3Point;
  }

  @NotNull
  @Override
  protected Ac3PointAngularDimension create(@NotNull DwgReader reader) {
    return new Ac3PointAngularDimension(reader.getDrawing());
  }

  @Override
  protected void readInternalData(@NotNull DwgReader reader, @NotNull ObjectInfo objectInfo, @NotNull Ac3PointAngularDimension object) throws IOException {
    // The base fields come first in the stream, so this call must come before the point reads.
    super.readInternalData(reader, objectInfo, object);

    object.setDefinitionPoint(reader.readBitPoint3D());
    object.setExtensionLine1Start(reader.readBitPoint3D());
    object.setExtensionLine2Start(reader.readBitPoint3D());
    object.setAngleTipPoint(reader.readBitPoint3D());
  }

}
