package de.torrino.ac.database;

/**
 * Stores the copied named UCS reference in its layout.
 */
class NamedUcsSetter implements ValueSetter<Ucs>
{
  final Layout owner;

  NamedUcsSetter(Layout owner)
  {
    this.owner = owner;
  }

  @Override
  public void set(Ucs object)
  {
    owner.namedUcs = object;
  }
}
