package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.SortEntsTable;
import de.torrino.ac.io.dwg.HandleRef;

/**
 * {@link ObjectResolver} used by {@link SortEntsTableReader} for linking {@link SortEntsTable}
 * and {@link HandleRef} instances.
 *
 */
class SortEntsEntryCallback implements ObjectResolver {
  /**
   * The sorting table to work on.
   */
  final SortEntsTable table;
  /**
   * The handle reference to work with.
   */
  final HandleRef entry;
  /**
   * The parent table reader.
   */
  final SortEntsTableReader tableReader;

  /**
   * Creates a new instance with the given table reader, table and entry.
   *
   * @param tableReader the table reader
   * @param table the sorting table
   * @param entry the reference to the object
   */
  SortEntsEntryCallback(SortEntsTableReader tableReader, SortEntsTable table, HandleRef entry) {
    this.tableReader = tableReader;
    this.table = table;
    this.entry = entry;
  }

  @Override
  public void resolve(Handle o) {
    // The key is the resolved object and the value is the entry's handle. A repeated key replaces
    // the earlier handle if the map replaces on put.
    table.getSortKeys().put(o, entry.getHandle());
  }
}
