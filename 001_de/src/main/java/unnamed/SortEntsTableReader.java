/*
 * Reads the sort-ents table that the reader already holds. It defers binding the table to its
 * block record through SortEntsBlockCallback. It then registers one SortEntsEntryCallback per
 * entry, and each one adds a sort key to the table when it resolves.
 */
package unnamed;

import de.torrino.ac.database.SortEntsTable;
import de.torrino.ac.io.dwg.DwgFormatReader;
import de.torrino.ac.io.dwg.HandleRef;

import java.io.IOException;

/**
 * Reads {@link SortEntsTable} instances from a DWG file.
 *
 */
class SortEntsTableReader extends AbstractEntryCodec<SortEntsTable> {
  @Override
  protected SortEntsTable create(DwgFormatReader reader) {
    return reader.getSortEntsTable();
  }

  @Override
  protected void readFields(DwgFormatReader reader, SortEntsTable tableRecord) throws IOException {
    long blockHandle = tableRecord.getHandle().getValue();
    // Binding is deferred; SortEntsBlockCallback attaches the table only if the handle resolves to
    // a BlockTableRecord.
    reader.resolveReference(blockHandle, new SortEntsBlockCallback(this, reader, tableRecord));

    // A count of zero or less runs no loop iterations.
    int numObjs = reader.readSignedInt();

    for (int i = 0; i < numObjs; ++i) {
      HandleRef ent = reader.getMainStream().readObjectAt(blockHandle);
      // Each callback puts the resolved handle into the table's sort-key map, keyed to the handle
      // of the entry read just above.
      reader.resolveReference(blockHandle, new SortEntsEntryCallback(this, tableRecord, ent));
    }
  }

  @Override
  public String getDxfName() {
    return "SORTENTSTABLE";
  }

  @Override
  public String getSubclassMarker() {
    return "AcDbSortentsTable";
  }
}
