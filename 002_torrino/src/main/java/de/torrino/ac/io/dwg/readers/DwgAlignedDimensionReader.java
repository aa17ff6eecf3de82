/*
 * Reads aligned dimensions (DWG object type 22) into AcAlignedDimension objects and reports their
 * kind as Aligned. After the superclass reads the shared dimension record, this reader reads the
 * two extension line origins, the definition point and the oblique angle in stream order.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcAlignedDimension;
import de.torrino.ac.db.AcDimension;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Angle;

import java.io.IOException;

class DwgAlignedDimensionReader extends DwgBasicDimensionReader<AcAlignedDimension> {

  /**
   * The DWG object type supported by instances of this class (0x16: 22).
   */
  public static final int DWG_OBJECT_TYPE = 0x16;


  @Override
  @NotNull
  protected AcDimension.Type getDimensionType() {
    return AcDimension.Type.Aligned;
  }

  @Override
  @NotNull
  public AcAlignedDimension create(@NotNull DwgReader reader) {
    return new AcAlignedDimension(reader.getDrawing());
  }

  @Override
  public void readEntityData(@NotNull DwgReader reader, @NotNull ObjectReadInfo objectReadInfo, @NotNull AcAlignedDimension entity) throws IOException {
    super.readEntityData(reader, objectReadInfo, entity);
    entity.setExtensionLine1Start(reader.readBitPoint3D());
    entity.setExtensionLine2Start(reader.readBitPoint3D());
    entity.setDefinitionPoint(reader.readBitPoint3D());
    // The angle is stored as a bit double in radians and wrapped with Angle.radians, so 0.5236
    // gives an Angle of about 30 degrees.
    entity.setObliqueAngle(Angle.radians(reader.readBitDouble()));
  }



  @Override
  @Nullable
  public Integer getDwgObjectType() {
    return DWG_OBJECT_TYPE;
  }

  @Override
  @NotNull
  public Class<AcAlignedDimension> getDecaffClass() {
        return AcAlignedDimension.class;
    }
}
