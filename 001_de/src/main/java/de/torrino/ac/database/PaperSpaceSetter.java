/*
 * Receives the mapped paper space block during layout copying and stores it on the owner.
 */
package de.torrino.ac.database;

class PaperSpaceSetter implements ObjectReceiver<BlockTableRecord>
{
  final Layout owner;

  PaperSpaceSetter(Layout owner)
  {
    this.owner = owner;
  }

  @Override
  public void receive(BlockTableRecord object)
  {
    owner.paperSpaceBlock = object;
  }
}
