/*
 * Resolves a handle to a block table record and hands it to the wrapped block cell content with
 * setBlock. A handle that holds no block table record is only logged and changes nothing.
 */
package unnamed;

import de.torrino.ac.database.BlockTableRecord;
import de.torrino.ac.database.Handle;
import de.torrino.util.debug.Debug;

final class BlockRecordHandler implements ObjectResolver {

    final BlockCellContent delegate;

    BlockRecordHandler(BlockCellContent delegate) {
        this.delegate = delegate;
    }

    @Override
    public void resolve(Handle handle) {
        final BlockTableRecord blockRecord = handle.getObject(BlockTableRecord.class);
        if (blockRecord == null) {
            Debug.d("Not a BLOCK_RECORD: %0!", handle.describe());
            return;
        }
        delegate.setBlock(blockRecord);
    }
}
