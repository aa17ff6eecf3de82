/*
 * Resolves a deferred base UCS link by storing the UCS found for the handle on the owning layout.
 */
package de.torrino.ac.database;

import unnamed.ObjectResolver;

class BaseUcsHandler implements ObjectResolver
{
  final Layout owner;

  BaseUcsHandler(Layout owner)
  {
    this.owner = owner;
  }

  @Override
  public void resolve(Handle object)
  {
    owner.baseUcs = object.getObject(Ucs.class);
  }
}
