/*
 * Receiver that assigns a block straight to the entity's block field, with no property change or
 * record handling.
 */
package de.torrino.ac.database;

/**
 * Sets block to insert.
 */
class InsertBlockSetter implements ObjectReceiver<Block> {
    final BaseEntity insert;

    InsertBlockSetter(BaseEntity insert) {
        this.insert = insert;
    }

    @Override
    public void receive(Block block) {
        insert.block2 = block;
    }
}
