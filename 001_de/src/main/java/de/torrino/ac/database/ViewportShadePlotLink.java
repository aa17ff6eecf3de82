/*
 * ObjectCopier that stores the copied handle as the owner's shade plot once the copy exists.
 */
package de.torrino.ac.database;

class ViewportShadePlotLink implements ObjectCopier
{
  final ViewportStyleReferences owner;

  ViewportShadePlotLink(ViewportStyleReferences aLight)
  {
    this.owner = aLight;
  }

  @Override
  public void copyTo(Handle original, Handle copy)
  {
    this.owner.shadePlot = copy;
  }
}
