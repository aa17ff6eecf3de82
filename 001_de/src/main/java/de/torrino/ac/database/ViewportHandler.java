/*
 * Completes a deferred viewport link untyped, since the layout's viewport may be a Viewport or a
 * ViewportTableRecord.
 */
package de.torrino.ac.database;

import unnamed.ObjectResolver;

// helper class for pending links
class ViewportHandler implements ObjectResolver
{
  final Layout owner;

  ViewportHandler(Layout owner)
  {
    this.owner = owner;
  }

  @Override
  public void resolve(Handle object)
  {
    owner.viewport = object.getObject();
  }
}
