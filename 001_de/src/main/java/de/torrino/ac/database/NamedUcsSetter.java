/*
 * Receives the mapped named UCS during layout copying and stores it on the owner.
 */
package de.torrino.ac.database;

class NamedUcsSetter implements ObjectReceiver<Ucs>
{
  final Layout owner;

  NamedUcsSetter(Layout owner)
  {
    this.owner = owner;
  }

  @Override
  public void receive(Ucs object)
  {
    owner.namedUcs = object;
  }
}
