/*
 * Reads attribute entities from DWG by creating an AcAttribute through the DwgReader and handing
 * all field reading to the shared attribute base reader.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcAttribute;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * Attribute reader for DWG.
 *
 */
class DwgAttribReader extends DwgAttBaseReader<AcAttribute> {
  /**
   * The DWG object type.
   */
  public static final int DWG_OBJECT_TYPE = 2;

  @Override
  public @NotNull String getDxfObjectType() {
    return "ATTRIB";
  }

  @Override
  public @NotNull String getAcClass() {
    return "AcDbAttribute";
  }

  @Override
  protected @NotNull AcAttribute create(@NotNull final DwgReader reader) {
    return reader.createAttrib();
  }

  @Override
  protected void readInternalData(@NotNull final DwgReader reader, @NotNull final ObjectInfo info, @NotNull final AcAttribute attrib) throws IOException {
    // Attributes add no fields of their own here, so this override only forwards to the base
    // reader; any extra reads would go after this call.
    super.readInternalData(reader, info, attrib);
  }
}
