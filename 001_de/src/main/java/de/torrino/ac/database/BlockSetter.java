/*
 * Stores a received Block directly in the owner's block field, as BlockTableRecord.copyFrom
 * requests when copying its block.
 */
package de.torrino.ac.database;

/**
 * Setter for the block.
 */
/*package*/ class BlockSetter implements ObjectReceiver<Block> {
  final BlockTableRecord owner;

  BlockSetter(BlockTableRecord owner) {
    this.owner = owner;
  }

  @Override
  public void receive(Block block) {
    owner.block = block;
  }
}
