/*
 * Reads aligned dimensions: the base reader reads the shared dimension fields, then two extension
 * line start points, the definition point and the oblique angle, stored in radians, follow. create
 * supplies an AcAlignedDimension bound to the reader's drawing for these setters to fill.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcAlignedDimension;
import de.torrino.ac.db.AcDimension;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.geom.Angle;

import java.io.IOException;

/**
 * Reads a DWG file's ALIGNED DIMENSION objects.
 */
class DwgAlignedDimensionReader extends DwgBasicDimensionReader<AcAlignedDimension> {

  /**
   * The DWG object type of the read object.
   */
  public static final int DWG_OBJECT_TYPE = 22;

  /**
   * {@inheritDoc}
   */
  @Override
  @NotNull
  protected AcDimension.Type getDimensionType() {
    return AcDimension.Type.Aligned;
  }

  @NotNull
  @Override
  protected AcAlignedDimension create(@NotNull DwgReader reader) {
    return new AcAlignedDimension(reader.getDrawing());
  }

  @Override
  protected void readInternalData(@NotNull DwgReader reader, @NotNull ObjectInfo objectInfo, @NotNull AcAlignedDimension object) throws IOException {
    // The base fields come first in the stream; the four values below follow them in this order.
    super.readInternalData(reader, objectInfo, object);

    object.setExtensionLine1Start(reader.readBitPoint3D());
    object.setExtensionLine2Start(reader.readBitPoint3D());
    object.setDefinitionPoint(reader.readBitPoint3D());
    object.setObliqueAngle(Angle.radians(reader.readBitDouble()));
  }

}
