/*
 * Callback passed to awaitObject by BlockCellContent.onString. When the awaited handle is read, it
 * stores that object as the owner's block record.
 */
package unnamed;

import de.torrino.ac.database.BlockTableRecord;
import de.torrino.ac.database.Handle;

class BlockReferenceResolver implements ObjectResolver {
    final BlockCellContent owner;

    BlockReferenceResolver(BlockCellContent owner) {
        this.owner = owner;
    }

    @Override
    public void resolve(Handle object) {
        owner.block = object.getObject(BlockTableRecord.class);
    }

}
