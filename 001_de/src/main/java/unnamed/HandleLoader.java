package unnamed;

import de.torrino.ac.database.BlockReference;
import de.torrino.ac.database.Handle;

/**
 * {@link ObjectResolver} that stores the resolved object, viewed as a
 * {@link BlockReference}, as the owner of a {@link TableObjectData}.
 */
class HandleLoader implements ObjectResolver {
  final TableObjectData owner;

  HandleLoader(TableObjectData _owner) {
    owner = _owner;
  }

  @Override
  public void resolve(Handle handle) {
    // The handle is viewed as a BlockReference and replaces any owner already set.
    owner.owner = handle.getObject(BlockReference.class);
  }
}
