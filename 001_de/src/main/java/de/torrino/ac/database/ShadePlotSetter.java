/*
 * Receives the mapped shade plot entity during layout copying and stores it on the owner.
 */
package de.torrino.ac.database;

class ShadePlotSetter implements ObjectReceiver<EntityBase<?>>
{
  final Layout owner;

  ShadePlotSetter(Layout owner)
  {
    this.owner = owner;
  }

  @Override
  public void receive(EntityBase<?> object)
  {
    owner.shadePlot = object;
  }
}
