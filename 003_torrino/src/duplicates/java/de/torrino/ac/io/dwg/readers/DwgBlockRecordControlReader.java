/*
 * Reads the DWG control object of the block-record table; rather than building a new collection,
 * create returns the drawing's existing BLOCK_RECORD table collection, which the table control
 * reader then fills.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcBlockRecord;
import de.torrino.ac.db.AcTables;
import de.torrino.annotation.NotNull;

/**
 * Block record control reader for DWG.
 *
 */
class DwgBlockRecordControlReader extends DwgTableControlReader<AcBlockRecord, AcTables.TableCollection<AcBlockRecord>> {
  /**
   * The DWG object type.
   */
  public static final int DWG_OBJECT_TYPE = 48;

  private static final String DXF_OBJECT_TYPE = "TABLE BLOCK_RECORD";

  @Override
  public @NotNull String getDxfObjectType() {
    return DXF_OBJECT_TYPE;
  }

  @Override
  protected @NotNull AcTables.TableCollection<AcBlockRecord> create(@NotNull final Drawing drawing) {
    return drawing.getTables().getTableBLOCK_RECORD();
  }
}
