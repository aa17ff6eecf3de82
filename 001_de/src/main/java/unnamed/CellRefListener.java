package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.ObjectCopier;

/** Reference resolver for CellData */
class CellRefListener implements ObjectCopier {

  final CellData cell;

  CellRefListener(CellData cellData) {
    this.cell = cellData;
  }

  /** Reference mapped.
   * @param senderId original reference
   * @param target now pointing to
   */
  @Override
  public void copyTo(Handle senderId, Handle target) {

    // Writes the cell's package-level field directly.
    cell.ref = target;
  }
}
