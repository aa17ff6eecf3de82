/*
 * ObjectCopier that stores the copied handle as the owner's background once the copy exists.
 */
package de.torrino.ac.database;

class ViewportBackgroundLink implements ObjectCopier
{
  final ViewportStyleReferences owner;

  ViewportBackgroundLink(ViewportStyleReferences aLight)
  {
    this.owner = aLight;
  }

  @Override
  public void copyTo(Handle original, Handle copy)
  {
    this.owner.background = copy;
  }
}
