/*
 * Builds an Ac2LineAngularDimension for DWG object type 24 and fills it from the bit stream, with
 * the superclass reading the shared dimension fields before this class reads the angle geometry.
 * create ties the new object to the reader's drawing, readEntityData then fills it, and
 * getDimensionType, getDwgObjectType and getDecaffClass describe what this reader handles.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.Ac2LineAngularDimension;
import de.torrino.ac.db.AcDimension;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

/**
 * Reader of {@link Ac2LineAngularDimension}s from DWG files.
 */
class Dwg2LineAngularDimensionReader extends DwgBasicDimensionReader<Ac2LineAngularDimension> {

  /**
   * The DWG object type supported by instances of this class (0x18: 24).
   */
  public static final int DWG_OBJECT_TYPE = 0x18;


  @Override
  @NotNull
  protected AcDimension.Type getDimensionType() {
    return AcDimension.Type.Angular;
  }

  @Override
  @NotNull
  public Ac2LineAngularDimension create(@NotNull DwgReader reader) {
    return new Ac2LineAngularDimension(reader.getDrawing());
  }

  @Override
  public void readEntityData(@NotNull DwgReader reader, @NotNull ObjectReadInfo objectReadInfo, @NotNull Ac2LineAngularDimension dimension) throws IOException {
    super.readEntityData(reader, objectReadInfo, dimension);
    // Fields are read strictly in stream order after the shared dimension data: a raw 2D point for
    // the arc tip, then the start and end of the first extension line, then those of the second;
    // swapping any two calls would shift every later value.
    dimension.setAngleTipPoint(reader.readRawPoint2D());
    dimension.setExtensionLine1Start(reader.readBitPoint3D());
    dimension.setExtensionLine1End(reader.readBitPoint3D());
    dimension.setExtensionLine2Start(reader.readBitPoint3D());
    dimension.setExtensionLine2End(reader.readBitPoint3D());
  }

  @Override
  @Nullable
  public Integer getDwgObjectType() {
    return DWG_OBJECT_TYPE;
  }

  @Override
  @NotNull
  public Class<Ac2LineAngularDimension> getDecaffClass() {
    return Ac2LineAngularDimension.class;
  }

}
