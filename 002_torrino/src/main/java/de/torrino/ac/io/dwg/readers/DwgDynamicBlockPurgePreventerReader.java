/*
 * Reads the dynamic block purge preventer object, whose only own data is a version number read as
 * one bit short. The reader also supplies the DXF name, the class name and a factory bound to the
 * reader's drawing, and gives no fixed DWG type number.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcDynamicBlockPurgePreventer;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Primitives;

import java.io.IOException;

/**
 * A class for dynamic block purge preventer reading.
 *
 * @see AcDynamicBlockPurgePreventer
 */
class DwgDynamicBlockPurgePreventerReader extends DwgObjectReader<AcDynamicBlockPurgePreventer> {
  @Override
  public @NotNull String getDxfObjectType() {
    return "ACDB_DYNAMICBLOCKPURGEPREVENTER_VERSION";
  }

  @Override
  public @NotNull String getAcClass() {
    return "AcDbDynamicBlockPurgePreventer";
  }

  @Override
  public @Nullable Integer getDwgObjectType() {
    return null;
  }

  @Override
  protected @NotNull AcDynamicBlockPurgePreventer create(@NotNull DwgReader reader) {
    return new AcDynamicBlockPurgePreventer(reader.getDrawing());
  }

  @Override
  protected void readObjectData(@NotNull DwgReader reader, @NotNull ObjectReadInfo info, @NotNull AcDynamicBlockPurgePreventer object) throws IOException {
    // The bit short is read as a signed value and passed through Primitives.unsigned before it
    // becomes the preventer version.
    object.setPreventerVersion(Primitives.unsigned(reader.readBitShort()));
  }

  @Override
  public @NotNull Class<AcDynamicBlockPurgePreventer> getDecaffClass() {
    return AcDynamicBlockPurgePreventer.class;
  }
}
