package de.torrino.ac.database;

/**
 * Copy callback: stores the new handle as the owner's face material and ignores the original.
 */
class FaceMaterialLink implements ObjectCopier
{
  final ViewportStyleReferences owner;

  FaceMaterialLink(ViewportStyleReferences aLight)
  {
    this.owner = aLight;
  }

  @Override
  public void copyTo(Handle original, Handle copy)
  {
    this.owner.background = copy;
  }
}
