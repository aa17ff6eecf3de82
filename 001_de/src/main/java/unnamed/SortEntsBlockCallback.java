package unnamed;

import de.torrino.ac.database.BlockTableRecord;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.SortEntsTable;
import de.torrino.ac.io.dwg.DwgFormatReader;
import de.torrino.util.debug.Debug;

/**
 * {@link ObjectResolver} used by {@link SortEntsTableReader} for linking {@link SortEntsTable}
 * and {@link BlockTableRecord} instances.
 *
 */
class SortEntsBlockCallback implements ObjectResolver {
  /**
   * The reader to use.
   */
  final DwgFormatReader reader;
  /**
   * The sorting table to work on.
   */
  final SortEntsTable table;
  /**
   * The parent table reader.
   */
  final SortEntsTableReader tableReader;

  /**
   * Creates a new instance with the given readers and table.
   *
   * @param tableReader the table reader
   * @param reader the dwg reader
   * @param table the sorting table
   */
  SortEntsBlockCallback(SortEntsTableReader tableReader, DwgFormatReader reader, SortEntsTable table) {
    this.tableReader = tableReader;
    this.reader = reader;
    this.table = table;
  }

  @Override
  public void resolve(Handle o) {
    // Only a BlockTableRecord is accepted. Anything else is logged, and the table stays unbound.
    BlockTableRecord br = o.getObject(BlockTableRecord.class);
    if (br == null) {
      Debug.warn("Not a BLOCK_RECORD: %0", o.describe());
      return;
    }
    reader.attachSortEnts(table, br);
  }
}
