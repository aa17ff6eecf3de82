/*
 * Accepts only the mesh vertices whose isSplineFit check returns true.
 */
package de.torrino.ac.database;

import unnamed.Predicate;

final class SplineVertexFilter implements Predicate<MeshVertex>
{

  @Override
  public boolean test(MeshVertex element)
  {
    return element.isSplineFit();
  }
}
