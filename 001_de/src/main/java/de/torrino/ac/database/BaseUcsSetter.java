package de.torrino.ac.database;

/**
 * Stores the copied base UCS reference in its layout.
 */
class BaseUcsSetter implements ValueSetter<Ucs>
{
  final Layout owner;

  BaseUcsSetter(Layout owner)
  {
    this.owner = owner;
  }

  @Override
  public void set(Ucs object)
  {
    owner.baseUcs = object;
  }
}
