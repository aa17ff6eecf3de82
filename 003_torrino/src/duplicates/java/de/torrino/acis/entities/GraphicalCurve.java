/*
 * Pairs an ACIS entity of type T with a colour, a Normal or Virtual type and a NURBS curve in 3D
 * points and vectors. The three-argument constructor defaults the type to Normal, and getAcisCurve
 * returns the entity held by the base class.
 */
package de.torrino.acis.entities;

import de.torrino.ac.db.AcColor;
import de.torrino.annotation.NotNull;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

/**
 * <p>Graphical item representing a curve as a NURBS curve.</p>
 */
public class GraphicalCurve<T extends AcisGraphicalEntity> extends GraphicalItem<T> {

  @NotNull
  private final NurbsCurve<?, ?, ?, IPoint3D, IVector3D> nurbsCurve;

  public GraphicalCurve(@NotNull T entity, @NotNull AcColor color, @NotNull NurbsCurve<?, ?, ?, IPoint3D, IVector3D> curve) {
    this(entity, color, Type.Normal, curve);
  }

  public GraphicalCurve(@NotNull T entity, @NotNull AcColor color, @NotNull Type type, @NotNull NurbsCurve<?, ?, ?, IPoint3D, IVector3D> nurbsCurve) {
    super(entity, color, type);
    this.nurbsCurve = nurbsCurve;
  }

  @NotNull
  public T getAcisCurve() {
    return getAssociatedAcisEntity();
  }

  @NotNull
  public NurbsCurve<?, ?, ?, IPoint3D, IVector3D> getNurbsCurve() {
    return nurbsCurve;
  }
}
