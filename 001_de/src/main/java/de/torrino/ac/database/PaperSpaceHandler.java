/*
 * Completes a deferred paper space link, assigning the resolved BlockTableRecord to the owning
 * layout once its handle is read.
 */
package de.torrino.ac.database;

import unnamed.ObjectResolver;

// helper class for pending links
class PaperSpaceHandler implements ObjectResolver
{
  final Layout owner;

  PaperSpaceHandler(Layout owner)
  {
    this.owner = owner;
  }

  @Override
  public void resolve(Handle object)
  {
    owner.paperSpaceBlock = object.getObject(BlockTableRecord.class);
  }
}
