/*
 * ObjectCopier that stores the copied handle as the owner's visual style once the copy exists.
 */
package de.torrino.ac.database;

class ViewportVisualStyleLink implements ObjectCopier
{
  final ViewportStyleReferences owner;

  ViewportVisualStyleLink(ViewportStyleReferences aLight)
  {
    this.owner = aLight;
  }

  @Override
  public void copyTo(Handle original, Handle copy)
  {
    this.owner.visualStyle = copy;
  }
}
