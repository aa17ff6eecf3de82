/*
 * Completes a deferred shade plot link, assigning the resolved EntityBase to the owning layout.
 */
package de.torrino.ac.database;

import unnamed.ObjectResolver;

class ShadePlotHandler implements ObjectResolver
{
  final Layout owner;

  ShadePlotHandler(Layout owner)
  {
    this.owner = owner;
  }

  @Override
  public void resolve(Handle object)
  {
    owner.shadePlot = object.getObject(EntityBase.class);
  }
}
