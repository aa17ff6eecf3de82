/*
 * Accepts only the mesh vertices whose isSplineControl check returns true.
 */
package de.torrino.ac.database;

import unnamed.Predicate;

final class ClosedVertexFilter implements Predicate<MeshVertex>
{

  @Override
  public boolean test(MeshVertex element)
  {
    return element.isSplineControl();
  }
}
