/*
 * Captures a vertex's location multiplied by a transform at construction, always with Type.Normal,
 * so later changes to the collector's transform do not move the point.
 */
package de.torrino.acis.entities;

import de.torrino.ac.db.AcColor;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.Transformation3D;

/**
 * <p>Graphical item representing the transformed location of a vertex.</p>
 */
public class GraphicalPoint extends GraphicalItem<AcisVertex> {

  @NotNull
  private final IPoint3D point;

  public GraphicalPoint(@NotNull Transformation3D transform, @NotNull AcisVertex vertex, @NotNull AcColor color) {
    super(vertex, color, Type.Normal);

    // Requires the vertex to have a point, since the result of getPoint is dereferenced here.
    point = transform.mult(vertex.getPoint().getLocation());
  }

  @NotNull
  public AcisVertex getVertex() {
    return getAssociatedAcisEntity();
  }

  @NotNull
  public IPoint3D getPoint() {
    return point;
  }
}
