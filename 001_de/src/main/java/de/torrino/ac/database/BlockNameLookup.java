package de.torrino.ac.database;

/**
 * Finalizer to look up a block by name.
 */
class BlockNameLookup implements Runnable {
  final String blockName;
  final Dimension owner;

  BlockNameLookup(Dimension owner, String blockName) {
    this.owner = owner;
    this.blockName = blockName;
  }

  @Override
  public void run() {
    // Runs after reading. If the name is still unknown, getBlock's result is stored as is.
    owner.block3 = owner.getDocument().getBlock(blockName);
  }
}
