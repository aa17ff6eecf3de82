/*
 * Maps the LAYER table control object, DWG type 50, onto the drawing's existing layer table
 * collection. Its entries are AcLayer records, which the layer entry reader handles under DWG type
 * 51.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcLayer;
import de.torrino.ac.db.AcTables;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * dwg reader for the LAYER table
 */
class DwgLayerTableControlReader extends DwgTableControlReader<AcLayer, AcTables.TableCollection<AcLayer>>
{

  public static final int DWG_OBJECT_TYPE = 50;
  private static final String DXF_OBJECT_TYPE = "TABLE LAYER";

  @NotNull
  @Override
  public String getDxfObjectType()
  {
    return DXF_OBJECT_TYPE;
  }

  @Override
  @Nullable
  public Integer getDwgObjectType()
  {
    return DWG_OBJECT_TYPE;
  }

  @Override
  @NotNull
  protected AcTables.TableCollection<AcLayer> create(@NotNull Drawing drawing)
  {
    // Returns the drawing's own layer table rather than a new collection.
    return drawing.getTables().getTableLAYER();
  }

  @Nullable
  @Override
  protected Class<AcLayer> getTableEntryClass()
  {
    return AcLayer.class;
  }

}
