package de.torrino.ac.database;

/**
 * Watches the block table for one referencing entity and reports that entity as its key. Additions
 * are ignored. Removing the referenced block closes its record and removes the entity from its
 * owner. Replacing it closes the old record, points the entity at the new block and opens that
 * block's record.
 */
class InsertBlockWatcher implements ObjectSetListener<Block> {
    final BaseEntity insert;

    InsertBlockWatcher(BaseEntity insert) {
        this.insert = insert;
    }

    @Override
    public void onAdded(ObjectSet<? extends Block> event, Block block) {
        // Ignore
    }

    @Override
    public void onRemoved(ObjectSet<? extends Block> event, Block block) {
        if (block == insert.block2) {
            insert.block2.closeRecord();
            insert.removeFromOwner();
        }
    }

    @Override
    public void onReplaced(ObjectSet<? extends Block> event, Block block, Block newBlock) {
        if (block == insert.block2) {
            block.closeRecord();
            insert.block2 = newBlock;
            insert.block2.openRecord();
        }
    }

    @Override
    public Object getKey() {
        return insert;
    }
}
