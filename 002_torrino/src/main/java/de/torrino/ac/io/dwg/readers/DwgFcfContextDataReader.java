/*
 * Reads feature control frame context data, building on the annotation-scale context-data reader.
 * Its entity-related part is just an insertion point followed by an X axis direction. The reading
 * sits in a static method so it can be called without a reader instance.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcFcfContextData;
import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.context.FcfContextData;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

/**
 * A class for feature control frame context data reading.
 *
 * @see AcFcfContextData
 */
class DwgFcfContextDataReader extends DwgAnnotationScaleContextDataReader<AcFcfContextData, FcfContextData> {

  @Override
  protected void readEntityRelatedData(@NotNull DwgReader reader, @NotNull ObjectReadInfo info, @NotNull AcHandledObject<?> holder, @NotNull FcfContextData object) throws IOException {
    readContextData(reader, object);
  }

  /**
   * Reads the two fields in stream order; swapping them would shift every later read.
   */
  static void readContextData(@NotNull DwgReader reader, @NotNull FcfContextData object) throws IOException {
    object.setInsertionPoint(reader.readBitPoint3D());
    object.setXAxisDirection(reader.readBitVector3D());
  }

  @Override
  public @NotNull String getDxfObjectType() {
    return "ACDB_FCFOBJECTCONTEXTDATA_CLASS";
  }

  @Override
  public @NotNull String getAcClass() {
    return "AcDbFcfObjectContextData";
  }

  @Override
  public @Nullable Integer getDwgObjectType() {
    return null;
  }

  @Override
  protected @NotNull AcFcfContextData create(@NotNull DwgReader reader) {
    // Creates a fresh object bound to the reader's drawing.
    return new AcFcfContextData(reader.getDrawing());
  }

  @Override
  public @NotNull Class<AcFcfContextData> getDecaffClass() {
    return AcFcfContextData.class;
  }
}
