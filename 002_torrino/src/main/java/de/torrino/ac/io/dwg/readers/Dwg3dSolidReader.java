/*
 * Reads 3DSOLID entities (DWG object type 38, class AcDbModelerGeometry) into Ac3dSolid objects.
 * The superclass reads the ACIS body, the cached wireframe and the materials. This reader then
 * adds the history-ID handle found in R2007 and later files and reports solids flagged as unknown
 * to the drawing.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.Ac3dSolid;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

class Dwg3dSolidReader extends DwgAcisBasedEntityReader<Ac3dSolid> {

  /**
   * The DWG object type supported by instances of this class (0x26: 38).
   */
  public static final int DWG_OBJECT_TYPE = 0x26;      // 38


  @Override
  @NotNull
  public Ac3dSolid create(@NotNull DwgReader reader) {
    return new Ac3dSolid(reader.getDrawing());
  }

  @Override
  public void readEntityData(@NotNull DwgReader reader,
                             @NotNull ObjectReadInfo objectReadInfo,
                             @NotNull Ac3dSolid entity) throws IOException {
    super.readEntityData(reader, objectReadInfo, entity);

    if (reader.isR2007AndNewer()) {
      // The handle is not looked up here: a resolver registered under this solid's handle value
      // calls setHistoryID later, once the referenced object can be found.
      reader.readHandleAndAddResolver(entity.getHandle().getValue(), entity::setHistoryID);    // history ID
    }
    if (entity.isUnknownEntity()) {
      reader.getDrawing().warnUnknownEntity(entity.getEntityType());
    }
  }


  @NotNull
  @Override
  public String getDxfObjectType() {
    return "3DSOLID";
  }

  @Override
  @Nullable
  public Integer getDwgObjectType() {
    return DWG_OBJECT_TYPE;
  }

  @NotNull
  @Override
  public String getAcClass() {
    return "AcDbModelerGeometry";
  }

  @NotNull
  @Override
  public Class<Ac3dSolid> getDecaffClass() {
      return Ac3dSolid.class;
  }
}
