/*
 * Completes a named UCS link deferred during reading, assigning the resolved Ucs to the owning
 * layout.
 */
package de.torrino.ac.database;

import unnamed.ObjectResolver;

// helper class for pending links
class NamedUcsHandler implements ObjectResolver
{
  final Layout owner;

  NamedUcsHandler(Layout owner)
  {
    this.owner = owner;
  }

  @Override
  public void resolve(Handle object)
  {
    owner.namedUcs = object.getObject(Ucs.class);
  }
}
