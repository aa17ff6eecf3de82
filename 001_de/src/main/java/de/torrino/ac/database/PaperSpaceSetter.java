package de.torrino.ac.database;

/**
 * Stores the copied paper space block reference in the layout it belongs to.
 */
class PaperSpaceSetter implements ObjectReceiver<BlockReference>
{
  final Layout owner;

  PaperSpaceSetter(Layout owner)
  {
    this.owner = owner;
  }

  @Override
  public void receive(BlockReference object)
  {
    owner.paperSpaceBlock = object;
  }
}
