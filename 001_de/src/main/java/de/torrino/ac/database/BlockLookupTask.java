/*
 * Deferred lookup that, when run, assigns the document's result for blockName to the entity's
 * block field, firing no property change.
 */
package de.torrino.ac.database;

class BlockLookupTask implements Runnable {
    final String blockName;
    final BaseEntity insert;

    BlockLookupTask(BaseEntity insert, String name) {
        this.insert = insert;
        this.blockName = name;
    }

    @Override
    public void run() {
        insert.block2 = insert.getContext().getBlock(blockName);
    }
}
