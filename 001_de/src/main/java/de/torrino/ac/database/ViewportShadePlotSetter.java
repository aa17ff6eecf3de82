/*
 * ObjectResolver that stores the resolved handle as the owner's shade plot when the awaited
 * reference is found.
 */
package de.torrino.ac.database;

import unnamed.ObjectResolver;

class ViewportShadePlotSetter implements ObjectResolver
{
  final ViewportStyleReferences owner;

  ViewportShadePlotSetter(ViewportStyleReferences aLight)
  {
    this.owner = aLight;
  }

  @Override
  public void resolve(Handle targetObject)
  {
    this.owner.shadePlot = targetObject;
  }
}
