/*
 * Receives the mapped base UCS during layout copying and stores it on the owning layout.
 */
package de.torrino.ac.database;

class BaseUcsSetter implements ObjectReceiver<Ucs>
{
  final Layout owner;

  BaseUcsSetter(Layout owner)
  {
    this.owner = owner;
  }

  @Override
  public void receive(Ucs object)
  {
    owner.baseUcs = object;
  }
}
