/*
 * Callback that stores a received block table record as the given block's record.
 */
package de.torrino.ac.database;

class BlockRecordBinder implements ObjectReceiver<BlockTableRecord>
{
  final Block block;

  BlockRecordBinder(Block block)
  {
    this.block = block;
  }

  @Override
  public void receive(BlockTableRecord item)
  {
    this.block.blockRecord = item;
  }
}
