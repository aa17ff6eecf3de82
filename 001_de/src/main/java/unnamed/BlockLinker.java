/*
 * Runs once a BLOCK's properties are available and ties the BLOCK to the block table record that
 * owns it. It resolves the owner handle and requires it to be a block table record. It renames the
 * record when the names differ, then fetches the record's block, attaches it as the sink's entity,
 * registers it and connects the sink. A missing owner, or an owner that is not a block record,
 * throws CadRuntimeException.
 */
package unnamed;

import de.torrino.autocad.CadRuntimeException;
import de.torrino.ac.database.Block;
import de.torrino.ac.database.BlockTableRecord;
import de.torrino.ac.database.Handle;
import de.torrino.ac.io.dwg.DwgFormatReader;

class BlockLinker implements Runnable {

    final ObservablePropertySink objects;
    final DwgFormatReader reader;
    final String blockName;
    final BlockBeginCodec codec;

    BlockLinker(BlockBeginCodec codec, ObservablePropertySink objects, DwgFormatReader reader, String blockName) {
        this.codec = codec;
        this.objects = objects;
        this.reader = reader;
        this.blockName = blockName;
    }

    @Override
    public void run() {
        final Handle handle = objects.getOwnerHandle(reader.getDocument());
        if (handle == null) {
            throw new CadRuntimeException("BLOCK without owner: " + objects.getHandle());
        }

        final BlockTableRecord blockRecord = handle.getObject(BlockTableRecord.class);
        if (blockRecord == null) {
            throw new CadRuntimeException("Not a BLOCK_RECORD: " + handle.describe());
        }

        // The record name is made to follow the name read from the BLOCK object. When the names
        // are equal, the record is left untouched.
        if (!blockName.equals(blockRecord.getEntryName())) {
            blockRecord.setName(blockName);
        }
        // Retrieve record
        final Block block = reader.getBlockRecordEntry(blockRecord);
        objects.attachEntity(reader, block);

        reader.registerObject(block.getHandle());
        reader.unregisterBlockRecord(block);

        // Connect comes last, after the block is attached and registered.
        objects.connect();
    }
}
