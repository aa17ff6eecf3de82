package unnamed;

import de.torrino.ac.database.Handle;

/** Handle resolver for CellData */
class CellRefHandler implements ObjectResolver {

  final CellData cell;

  CellRefHandler(CellData cellData) {
    this.cell = cellData;
  }

  /** Reference found. Store it
   * @param handle of object
   */
  @Override
  public void resolve(Handle handle) {

    cell.ref = handle;
  }
}
