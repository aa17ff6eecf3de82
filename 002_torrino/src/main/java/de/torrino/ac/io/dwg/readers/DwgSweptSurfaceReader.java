/*
 * Reads a swept surface by adding to the basic swept surface data the transforms and ACIS
 * references of the swept curve and the sweep path.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcSweptSurface;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

/**
 * Reader for {@link AcSweptSurface} objects.
 *
 * @see #readEntityData(DwgReader, ObjectReadInfo, AcSweptSurface)
 */
class DwgSweptSurfaceReader extends DwgBasicSweptSurfaceReader<AcSweptSurface> {
  /**
   * {@inheritDoc}
   */
  @Override
  public void readEntityData(@NotNull DwgReader reader, @NotNull ObjectReadInfo info, @NotNull AcSweptSurface data) throws IOException {
    super.readEntityData(reader, info, data);
    // The order of reads (curve transform, path transform, curve reference, path reference)
    // follows the stream and must not change.
    data.setSweptCurveTransform(readMatrix(reader));
    data.setSweepPathTransform(readMatrix(reader));
    // Each reference uses the shared helper, so a class ID of 16 here takes all bytes left in the
    // object.
    readAcisEntityReference(reader, data.getSweptCurve(), info);
    readAcisEntityReference(reader, data.getSweepPath(), info);
  }

  @Override
  @NotNull
  public AcSweptSurface create(@NotNull DwgReader reader) {
    return new AcSweptSurface(reader.getDrawing());
  }

  @Override
  @NotNull
  public String getDxfObjectType() {
    return "SWEPTSURFACE";
  }

  @Override
  @Nullable
  public Integer getDwgObjectType() {
    // No fixed DWG type number, so this reader is found by class name.
    return null;
  }

  @Override
  @NotNull
  public String getAcClass() {
    return "AcDbSweptSurface";
  }

  @NotNull
  @Override
  public Class<AcSweptSurface> getDecaffClass() {
    return AcSweptSurface.class;
  }
}
