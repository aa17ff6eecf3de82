/*
 * Reads aligned-dimension object context data, which has no fixed DWG object number and whose DXF
 * name is ACDB_ALDIMOBJECTCONTEXTDATA_CLASS. The superclass reads the generic dimension context
 * fields, and this reader appends only the dimension line position. create builds the empty
 * AcAlignedDimensionContextData that readEntityRelatedData then fills.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcAlignedDimensionContextData;
import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.context.AlignedDimensionContextData;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

class DwgAlignedDimensionContextDataReader
        extends DwgDimensionContextDataReader<AcAlignedDimensionContextData, AlignedDimensionContextData> {

  @Override
  protected void readEntityRelatedData(@NotNull DwgReader reader, @NotNull ObjectReadInfo objectReadInfo,
                                       @NotNull AcHandledObject<?> entity, @NotNull AlignedDimensionContextData contextData) throws IOException {
    super.readEntityRelatedData(reader, objectReadInfo, entity, contextData);

    // This read must follow the superclass call, because the point is stored after the shared
    // context fields in the stream.
    contextData.setDimensionLinePosition(reader.readBitPoint3D());

  }

  @NotNull
  @Override
  public String getDxfObjectType() {
    return "ACDB_ALDIMOBJECTCONTEXTDATA_CLASS";
  }

  @NotNull
  @Override
  public String getAcClass() {
    return "AcDbAlignedDimensionObjectContextData";
  }

  @Nullable
  @Override
  public Integer getDwgObjectType() {
    // Returning null, unlike the fixed numbers such as 0x16 used by other readers here, leaves
    // this reader without a numeric object type.
    return null;        // no fixed DWG object type
  }

  @NotNull
  @Override
  protected AcAlignedDimensionContextData create(@NotNull DwgReader reader) {
    return new AcAlignedDimensionContextData(reader.getDrawing());
  }

  @NotNull
  @Override
  public Class<AcAlignedDimensionContextData> getDecaffClass() {
    return AcAlignedDimensionContextData.class;
  }

}
