package unnamed;

import de.torrino.ac.database.BlockTableRecord;
import de.torrino.ac.database.Handle;

/**
 * {@link ObjectResolver} that stores the resolved object, viewed as a
 * {@link BlockTableRecord}, as the owner of a {@link TableObjectData}.
 */
class HandleLoader implements ObjectResolver {
  final TableObjectData owner;

  HandleLoader(TableObjectData _owner) {
    owner = _owner;
  }

  @Override
  public void resolve(Handle handle) {
    // The handle is viewed as a BlockTableRecord and replaces any owner already set.
    owner.blockRecord = handle.getObject(BlockTableRecord.class);
  }
}
