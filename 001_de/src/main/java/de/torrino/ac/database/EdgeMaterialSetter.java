package de.torrino.ac.database;

import unnamed.ObjectResolver;

/**
 * Resolution callback for group code 333: puts the resolved handle into the owner's edge material.
 */
class EdgeMaterialSetter implements ObjectResolver
{
  final ViewportStyleReferences owner;

  EdgeMaterialSetter(ViewportStyleReferences aLight)
  {
    this.owner = aLight;
  }

  @Override
  public void resolve(Handle targetObject)
  {
    this.owner.shadePlot = targetObject;
  }
}
