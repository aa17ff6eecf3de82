/*
 * Describes how an end-of-block entity is read from DWG data. It supplies the DXF type, the DWG
 * type code and the class name, and creates the entity for the drawing. DwgEntityReader.read fills
 * in the common entity data and then calls readEntityData, which reads nothing further here.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcEndBlock;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

/**
 * A class for endblk reading.
 *
 * @see AcEndBlock
 */
class DwgEndBlockReader extends DwgEntityReader<AcEndBlock> {
  /** The DWG object type of ENDBLK entities */
  public static final int DWG_OBJECT_TYPE = 0x05;

  @Override
  public @NotNull String getDxfObjectType() {
    return "ENDBLK";
  }

  @Override
  public @Nullable Integer getDwgObjectType() {
    return DWG_OBJECT_TYPE;
  }

  @Override
  public @NotNull String getAcClass() {
    return "AcDbBlockEnd";
  }

  @Override
  public @NotNull AcEndBlock create(@NotNull DwgReader reader) {
    // Each call returns a fresh entity bound to the reader's drawing.
    return new AcEndBlock(reader.getDrawing());
  }

  @Override
  public void readEntityData(@NotNull DwgReader reader, @NotNull ObjectReadInfo info, @NotNull AcEndBlock object) throws IOException {
    // no entity data to read
  }

  @Override
  public @NotNull Class<AcEndBlock> getDecaffClass() {
    return AcEndBlock.class;
  }
}
