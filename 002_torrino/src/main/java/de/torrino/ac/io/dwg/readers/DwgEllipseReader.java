/*
 * Reads an ellipse entity. After DwgEntityReader.read has handled the common entity data,
 * readEntityData pulls the center, two direction vectors, the aspect ratio and the start and end
 * angles in fixed stream order.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcEllipse;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Angle;

import java.io.IOException;

/**
 * A class for ELLIPSE reading.
 *
 * @see AcEllipse
 */
class DwgEllipseReader extends DwgEntityReader<AcEllipse> {
  /**
   * Fixed DWG type code returned by getDwgObjectType.
   */
  public static final int DWG_OBJECT_TYPE = 0x23;

  @Override
  public @NotNull AcEllipse create(@NotNull DwgReader reader) {
    return new AcEllipse(reader.getDrawing());
  }

  @Override
  public void readEntityData(@NotNull DwgReader reader, @NotNull ObjectReadInfo info, @NotNull AcEllipse object) throws IOException {
    // Each read advances the bit stream, so these six calls must keep this order.
    object.setCenter(reader.readBitPoint3D());
    object.setAxisDir(reader.readBitVector3D());
    object.setUpward(reader.readBitVector3D());
    object.setAspectRatio(reader.readBitDouble());
    // Both angles are stored in the stream as raw radian doubles and wrapped with Angle.radians.
    object.setStartAngle(Angle.radians(reader.readBitDouble()));
    object.setEndAngle(Angle.radians(reader.readBitDouble()));
  }

  @Override
  public @NotNull String getDxfObjectType() {
    return "ELLIPSE";
  }

  @Override
  public @Nullable Integer getDwgObjectType() {
    return DWG_OBJECT_TYPE;
  }

  @Override
  public @NotNull String getAcClass() {
    return "AcDbEllipse";
  }

  @Override
  public @NotNull Class<AcEllipse> getDecaffClass() {
    return AcEllipse.class;
  }
}
