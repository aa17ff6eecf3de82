/*
 * Receives the mapped viewport object during layout copying and stores it on the owner.
 */
package de.torrino.ac.database;

class ViewportSetter implements ObjectReceiver<DbObject>
{
  final Layout owner;

  ViewportSetter(Layout owner)
  {
    this.owner = owner;
  }

  @Override
  public void receive(DbObject object)
  {
    owner.viewport = object;
  }
}
