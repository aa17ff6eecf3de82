/*
 * Identifies INSERT entities, DWG type 7, and creates an AcInsert. The inherited insert reader
 * decodes position, scale, rotation, extrusion, the block handle and any attribute sequence.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcInsert;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * dwg entity reader for INSERT
 */
class DwgInsertReader extends DwgInsertBaseReader<AcInsert>
{
  public static final int DWG_OBJECT_TYPE = 7;

  /**
   * The base reader fills this object. For example, in R2000+ files the scale control bits 2 make
   * one raw double set the X, Y and Z scale alike.
   */
  @Override
  @NotNull
  public AcInsert create(@NotNull DwgReader reader)
  {
    return new AcInsert(reader.getDrawing());
  }

  @Override
  @NotNull
  public String getDxfObjectType()
  {
    return "INSERT";
  }

  @Override
  @Nullable
  public Integer getDwgObjectType()
  {
    return DWG_OBJECT_TYPE;
  }

  @Override
  @NotNull
  public String getAcClass()
  {
    return "AcDbBlockReference";
  }

  @Override
  @NotNull
  public Class<AcInsert> getDecaffClass()
  {
    return AcInsert.class;
  }

}
