/*
 * ObjectResolver that stores the resolved handle as the owner's visual style when the awaited
 * reference is found.
 */
package de.torrino.ac.database;

import unnamed.ObjectResolver;

class ViewportVisualStyleSetter implements ObjectResolver
{
  final ViewportStyleReferences owner;

  ViewportVisualStyleSetter(ViewportStyleReferences aLight)
  {
    this.owner = aLight;
  }

  @Override
  public void resolve(Handle targetObject)
  {
    this.owner.visualStyle = targetObject;
  }
}
