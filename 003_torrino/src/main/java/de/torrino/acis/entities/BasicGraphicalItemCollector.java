/*
 * Stores collected items in one linked list per kind, in the order they were added, and hands out
 * read-only views of those lists. Each add method asserts that its kind was requested and applies
 * the current transform before storing, so the transform in force when an item is added is baked
 * into that item. setTransform and clearTransform bracket a group of adds. getBounds merges the
 * items of the requested kinds into one box, using prepared geometry only where raw geometry is
 * absent.
 */
package de.torrino.acis.entities;

import de.torrino.ac.db.AcColor;
import de.torrino.annotation.NotNull;
import de.torrino.generics.OrderedPair;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.nurbs.NurbsSurface;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.EnumBitMask;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * <p>Basic graphical item collector which stores the collected items in lists.</p>
 */
public class BasicGraphicalItemCollector implements GraphicalItemCollector {

  private final int fileVersion;
  @NotNull
  private final EnumBitMask<GraphicalItemTypeFlag> collectedItemTypes;
  @NotNull
  private final List<GraphicalPoint> points = new LinkedList<>();
  @NotNull
  private final List<GraphicalCurve<AcisCurve<?>>> rawCurves = new LinkedList<>();
  @NotNull
  private final List<GraphicalCurve<AcisEdge>> preparedCurves = new LinkedList<>();
  @NotNull
  private final List<GraphicalSurface<AcisSurface<?>>> rawSurfaces = new LinkedList<>();
  @NotNull
  private final List<GraphicalSurface<AcisFace>> preparedSurfaces = new LinkedList<>();
  @NotNull
  private final List<OrderedPair<AcisEntity, Throwable>> encounteredErrors = new LinkedList<>();
  /**
   * Identity by default, so items added while no transform is set keep their coordinates.
   */
  @NotNull
  private Transformation3D transform = Transformation3D.IDENTITY;

  public BasicGraphicalItemCollector(int fileVersion, @NotNull EnumBitMask<GraphicalItemTypeFlag> collectedItemTypes) {
    this.fileVersion = fileVersion;
    this.collectedItemTypes = collectedItemTypes;
  }

  public BasicGraphicalItemCollector(int fileVersion, @NotNull GraphicalItemTypeFlag ... collectedItemTypes) {
    // Combines the given flags into a mask; with no flags, nothing is requested and every add
    // method's assertion fails when assertions are enabled.
    this(fileVersion, EnumBitMask.combine16(collectedItemTypes));
  }

  @Override
  public int getFileVersion() {
    return fileVersion;
  }

  @Override
  public void setTransform(@NotNull Transformation3D transform) {
    // Nesting is not supported: a second setTransform without clearTransform in between trips this
    // assertion when assertions are enabled.
    assert this.transform.isIdentity();
    this.transform = transform;
  }

  @Override
  public void clearTransform() {
    this.transform = Transformation3D.IDENTITY;
  }

  @NotNull
  @Override
  public EnumBitMask<GraphicalItemTypeFlag> getCollectedItemTypes() {
    return collectedItemTypes;
  }

  @Override
  public void addPoint(@NotNull AcisVertex vertex, @NotNull AcColor color) {
    assert collectedItemTypes.isSet(GraphicalItemTypeFlag.Points);

    // GraphicalPoint applies the transform to the vertex location itself, so the stored point is
    // already in target coordinates.
    points.add(new GraphicalPoint(transform, vertex, color));
  }

  @NotNull
  @Override
  public List<GraphicalPoint> getPoints() {
    return Collections.unmodifiableList(points);
  }

  @Override
  public void addRawCurve(@NotNull AcisCurve<?> curve, @NotNull ParametricCurve<?, ?, ?, IPoint3D, IVector3D> nurbsCurve, @NotNull AcColor color) {
    assert collectedItemTypes.isSet(GraphicalItemTypeFlag.RawCurves);

    // The curve is transformed before it is wrapped, so a later setTransform does not affect items
    // already stored.
    rawCurves.add(new GraphicalCurve<>(curve, color, nurbsCurve.transformed(transform)));
  }

  @NotNull
  @Override
  public Collection<GraphicalCurve<AcisCurve<?>>> getRawCurves() {
    return Collections.unmodifiableList(rawCurves);
  }

  @Override
  public void addPreparedCurve(@NotNull AcisEdge edge, @NotNull ParametricCurve<?, ?, ?, IPoint3D, IVector3D> curve, @NotNull AcColor color) {
    assert collectedItemTypes.isSet(GraphicalItemTypeFlag.PreparedCurves);

    preparedCurves.add(new GraphicalCurve<>(edge, color, curve.transformed(transform)));
  }

  @NotNull
  @Override
  public Collection<GraphicalCurve<AcisEdge>> getPreparedCurves() {
    return Collections.unmodifiableList(preparedCurves);
  }

  @Override
  public void addRawSurface(@NotNull AcisSurface<?> surface, @NotNull NurbsSurface<?, ?, ?> nurbsSurface, @NotNull AcColor color) {
    assert collectedItemTypes.isSet(GraphicalItemTypeFlag.RawSurfaces);

    rawSurfaces.add(new GraphicalSurface<>(surface, color, nurbsSurface.transformed(transform)));
  }

  @NotNull
  @Override
  public Collection<GraphicalSurface<AcisSurface<?>>> getRawSurfaces() {
    return Collections.unmodifiableList(rawSurfaces);
  }

  @Override
  public void addPreparedSurface(@NotNull AcisFace face, @NotNull NurbsSurface<?, ?, ?> surface, @NotNull AcColor color) {
    assert collectedItemTypes.isSet(GraphicalItemTypeFlag.PreparedSurfaces);

    preparedSurfaces.add(new GraphicalSurface<>(face, color, surface.transformed(transform)));
  }

  @NotNull
  @Override
  public Collection<GraphicalSurface<AcisFace>> getPreparedSurfaces() {
    return Collections.unmodifiableList(preparedSurfaces);
  }

  @Override
  public void registerError(@NotNull AcisEntity entity, @NotNull Throwable error) {
    // Errors are kept in the order they were registered, each paired with the entity that failed.
    encounteredErrors.add(OrderedPair.create(entity, error));
  }

  @NotNull
  @Override
  public List<OrderedPair<AcisEntity, Throwable>> getEncounteredErrors() {
    return Collections.unmodifiableList(encounteredErrors);
  }

  @NotNull
  @Override
  public Bounds3D getBounds(@NotNull EnumBitMask<GraphicalItemTypeFlag> type) {
    // Starts empty and grows with each added point or box; when no item matches, the empty box is
    // returned.
    final BoundingBox3D result = new BoundingBox3D();

    if (type.isSet(GraphicalItemTypeFlag.Points)) {
      for (final GraphicalPoint p: points) {
        result.add(p.getPoint());
      }
    }

    final boolean withRawCurves = type.isSet(GraphicalItemTypeFlag.RawCurves);
    if (withRawCurves) {
      for (final GraphicalCurve<AcisCurve<?>> c: rawCurves) {
        // Each curve contributes its getFastBounds3D box.
        result.add(c.getParamCurve().getFastBounds3D());
      }
    }
    // Prepared curves count only when raw curves are not requested or none were collected; for
    // example, with both flags set and three raw curves stored, prepared curves are skipped, but
    // with zero raw curves they are used.
    if (type.isSet(GraphicalItemTypeFlag.PreparedCurves) && (!withRawCurves || rawCurves.isEmpty())) {
      for (final GraphicalCurve<AcisEdge> c: preparedCurves) {
        result.add(c.getParamCurve().getFastBounds3D());
      }
    }

    final boolean withRawSurfaces = type.isSet(GraphicalItemTypeFlag.RawSurfaces);
    if (withRawSurfaces) {
      for (final GraphicalSurface<AcisSurface<?>> s: rawSurfaces) {
        // Each surface contributes the bounds of its control mesh.
        result.add(s.getSurface().getControlMesh().getBounds3D());
      }
    }
    // Uses the same fallback as for curves: prepared surfaces count only when raw surfaces are not
    // requested or none were stored.
    if (type.isSet(GraphicalItemTypeFlag.PreparedSurfaces) && (!withRawSurfaces || rawSurfaces.isEmpty())) {
      for (final GraphicalSurface<AcisFace> s: preparedSurfaces) {
        result.add(s.getSurface().getControlMesh().getBounds3D());
      }
    }

    return result;
  }
}
