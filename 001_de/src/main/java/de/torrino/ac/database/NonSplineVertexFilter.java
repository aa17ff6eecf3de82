/*
 * Rejects a vertex whose type flags all lie within the spline types, and accepts any vertex that
 * has another flag.
 */
package de.torrino.ac.database;

import unnamed.Predicate;

final class NonSplineVertexFilter implements Predicate<MeshVertex>
{

  @Override
  public boolean test(MeshVertex element)
  {
    return !element.getVertexType().intersect(PolygonMesh.SPLINE_TYPES).equals(element.getVertexType());
  }
}
