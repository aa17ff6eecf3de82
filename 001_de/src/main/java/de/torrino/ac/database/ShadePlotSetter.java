package de.torrino.ac.database;

/**
 * Stores the copied shade plot reference in its layout.
 */
class ShadePlotSetter implements ValueSetter<ShadePlot>
{
  final Layout owner;

  ShadePlotSetter(Layout owner)
  {
    this.owner = owner;
  }

  @Override
  public void set(ShadePlot object)
  {
    owner.shadePlot = object;
  }
}
