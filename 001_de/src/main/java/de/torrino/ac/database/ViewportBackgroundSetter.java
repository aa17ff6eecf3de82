/*
 * ObjectResolver that stores the resolved handle as the owner's background when the awaited
 * reference is found.
 */
package de.torrino.ac.database;

import unnamed.ObjectResolver;

class ViewportBackgroundSetter implements ObjectResolver
{
  final ViewportStyleReferences owner;

  ViewportBackgroundSetter(ViewportStyleReferences aLight)
  {
    this.owner = aLight;
  }

  @Override
  public void resolve(Handle targetObject)
  {
    this.owner.background = targetObject;
  }
}
