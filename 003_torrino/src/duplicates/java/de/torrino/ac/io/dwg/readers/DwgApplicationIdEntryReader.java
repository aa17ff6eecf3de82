/*
 * Reads APPID table entries: create obtains the entry by name from the drawing through
 * requireApplicationID instead of constructing one, and the record's only own data is one raw
 * char, which is read and dropped.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcAppId;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * Reads a DWG file's APPLICATION_ID objects.
 */
class DwgApplicationIdEntryReader extends DwgTableEntryReader<AcAppId> {

  /**
   * The DWG object type of the read object.
   */
  public static final int DWG_OBJECT_TYPE = 0x43;

  @NotNull
  @Override
  protected AcAppId create(@NotNull DwgReader reader, long drawingFlags, @NotNull String entryName) {
    return reader.getDrawing().requireApplicationID(entryName);
  }

  @Override
  protected void readInternalData(@NotNull DwgReader reader, @NotNull AcAppId entry) throws IOException {
    // Read only to keep the stream in step; the value is not stored.
    reader.readRawChar();
  }

  @NotNull
  @Override
  public String getDxfObjectType() {
    return "APPID";
  }

  @NotNull
  @Override
  public String getAcClass() {
    return "AcDbRegAppTableRecord";
  }

}
