/*
 * Reads an extruded surface entity by extending the swept-surface reader. After the inherited data
 * it reads the sweep vector, the transform of the extruded entity and an ACIS reference into the
 * surface's nested extruded-surface object.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcExtrudedSurface;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

/**
 * A class for EXTRUDEDSURFACE reading.
 *
 * @see AcExtrudedSurface
 */
class DwgExtrudedSurfaceReader extends DwgBasicSweptSurfaceReader<AcExtrudedSurface> {
  @Override
  public void readEntityData(@NotNull DwgReader reader, @NotNull ObjectReadInfo info, @NotNull AcExtrudedSurface object) throws IOException {
    // The inherited swept-surface fields come first in the stream, so this call must come before
    // the reads below.
    super.readEntityData(reader, info, object);
    object.setSweepVector(reader.readBitVector3D());
    object.setExtrudedEntityTransform(readMatrix(reader));
    readAcisEntityReference(reader, object.getExtrudedSurface(), info);
  }

  @Override
  public @NotNull AcExtrudedSurface create(@NotNull DwgReader reader) {
    return new AcExtrudedSurface(reader.getDrawing());
  }

  @Override
  public @NotNull String getDxfObjectType() {
    return "EXTRUDEDSURFACE";
  }

  @Override
  public @Nullable Integer getDwgObjectType() {
    // No fixed DWG type number is given for this object.
    return null;
  }

  @Override
  public @NotNull String getAcClass() {
    return "AcDbExtrudedSurface";
  }

  @Override
  public @NotNull Class<AcExtrudedSurface> getDecaffClass() {
    return AcExtrudedSurface.class;
  }
}
