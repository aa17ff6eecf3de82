package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;
import de.torrino.generics.MutableIndexable;
import de.torrino.generics.Types;
import de.torrino.generics.mda.OneDimensionalArray;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.VariableBounds2D;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.MutableCoordinates;
import de.torrino.trafo.Transformation2D;
import de.torrino.trafo.Transformation3D;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A general implementation of an immutable {@link ControlPolygon}.
 * All methods modifying points return a new instance.
 * The point specification is delegated to a {@link PointAccess}.
 */
public final class ImmutableControlPolygon<P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates, PE extends Coordinates, DE extends Coordinates> implements ControlPolygon<P, MP, D, PE, DE> {

  @NotNull
  private final PointAccess<P, MP, D, PE, DE> pointAccess;

  @NotNull
  protected final OneDimensionalArray<P> points;

  @NotNull
  private final Bounds3D bounds;

  /**
   * Creates a control polygon. The input control polygon gets copied if it is mutable.
   *
   * @param controlPolygon the control polygon which points are taken over
   */
  public ImmutableControlPolygon(final @NotNull ControlPolygon<P, MP, D, PE, DE> controlPolygon) {
    this(controlPolygon.getPointAccess(), controlPolygon.size(), controlPolygon);
  }

  /**
   * Creates a control polygon. The input control polygon gets copied if it is mutable.
   *
   * @param pointAccess the point access
   * @param points the points
   */
  public ImmutableControlPolygon(final @NotNull PointAccess<P, MP, D, PE, DE> pointAccess, final @NotNull Collection<? extends P> points) {
    this(pointAccess, points.size(), points);
  }

  /**
   * Creates a control polygon. The input control polygon gets copied if it is mutable.
   *
   * @param pointAccess the point access
   * @param points the points
   */
  public ImmutableControlPolygon(final @NotNull PointAccess<P, MP, D, PE, DE> pointAccess, final @NotNull Indexable<? extends P> points) {
    this(pointAccess, points.size(), points);
  }

  /**
   * Creates a control polygon. The input control polygon gets copied if it is mutable.
   *
   * @param pointAccess the point access
   * @param points the points
   */
  @SafeVarargs
  public ImmutableControlPolygon(final @NotNull PointAccess<P, MP, D, PE, DE> pointAccess, final @NotNull P... points) {
    this(pointAccess, points.length, Types.asList(points));
  }

  /**
   * Every point is copied through copyPoint into a new list. The size only presizes that list.
   */
  ImmutableControlPolygon(final @NotNull PointAccess<P, MP, D, PE, DE> pointAccess, final int size, final @NotNull Iterable<? extends P> points) {
    this(pointAccess, size, Indexable.viewList(Types.map(new ArrayList<>(size), points, pointAccess::copyPoint)));
  }

  ImmutableControlPolygon(final @NotNull PointAccess<P, MP, D, PE, DE> pointAccess, final int size, final @NotNull Indexable<P> points) {
    this(pointAccess, new OneDimensionalArray<>(points));
  }

  // the only constructor doing the work:

  ImmutableControlPolygon(final @NotNull PointAccess<P, MP, D, PE, DE> pointAccess, final @NotNull OneDimensionalArray<P> points) {
    // Bounds are computed once here, which relies on the points never changing afterwards.
    this.pointAccess = pointAccess;
    this.points = points;
    final BoundingBox3D bb3d = new BoundingBox3D();
    bb3d.addAll(Types.view(points, pointAccess::toPoint3D));
    // The stored bounds are a copy taken from the box that collected them.
    this.bounds = bb3d.getCopy();
  }

  @Override
  public @NotNull PointAccess<P, MP, D, PE, DE> getPointAccess() {
    return pointAccess;
  }

  @Override
  public @NotNull ControlPolygon<P, MP, D, PE, DE> copy() {
    // The instance never changes, so it can serve as its own copy.
    return this;
  }

  @Override
  public @NotNull ImmutableControlPolygon<P, MP, D, PE, DE> subSet(final int fromInclusive, final int toExclusive) {
    // This yields a new polygon over the index range, with bounds computed for just those points.
    return new ImmutableControlPolygon<>(pointAccess, toExclusive-fromInclusive, points.subSet(fromInclusive, toExclusive));
  }

  @Override
  public @NotNull ImmutableControlPolygon<P, MP, D, PE, DE> create(final @NotNull MP[] newPoints) {
    // Mutable points are turned into element points via toElement before the new polygon is built.
    return new ImmutableControlPolygon<>(pointAccess, newPoints.length, Types.map(newPoints, pointAccess::toElement));
  }

  @Override
  public int size() {
    return points.size();
  }

  @Override
  public P get(final int index) {
    return points.get(index);
  }

  @Override
  public void addBounds(final @NotNull VariableBounds2D target) {
    // The bounds are kept in 3D. A 2D target receives the 2D view from asBounds2D().
    target.add(bounds.asBounds2D());
  }

  @Override
  public void addBounds(final @NotNull VariableBounds3D target) {
    target.add(bounds);
  }

  @Override
  public @NotNull Bounds3D getBounds3D() {
    return bounds;
  }

  @Override
  public @NotNull ControlPolygon<P, MP, D, PE, DE> transformed(final @NotNull Transformation2D transformation) {
    // The identity leaves every point unchanged, so this unchanging instance is returned instead
    // of a new one.
    return transformation.isIdentity() ? this : ControlPolygon.super.transformed(transformation);
  }

  @Override
  public @NotNull ControlPolygon<P, MP, D, PE, DE> transformed(final @NotNull Transformation3D transformation) {
    return transformation.isIdentity() ? this : ControlPolygon.super.transformed(transformation);
  }

}
