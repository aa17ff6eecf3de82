/*
 * Describes a sink that entities fill with points, curves and surfaces while they are walked,
 * along with errors met on the way and the overall bounds. Each kind of item has a collectsX check
 * that reads its flag from getCollectedItemTypes, an add method and a getter. AcisVertex tests
 * collectsPoints before calling addPoint, and the basic implementation asserts the flag in each
 * add method. A transform can be set and cleared around groups of adds, and getFileVersion exposes
 * the file version the items come from.
 */
package de.torrino.acis.entities;

import de.torrino.ac.db.AcColor;
import de.torrino.annotation.NotNull;
import de.torrino.generics.OrderedPair;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.geom.nurbs.NurbsSurface;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.EnumBitMask;

import java.util.Collection;
import java.util.List;

/**
 * <p>Collector for graphical items (points, curves and surfaces) of ACIS entities.</p>
 */
public interface GraphicalItemCollector {

  int getFileVersion();

  /**
   * The transform applies to items added afterwards; the basic implementation asserts that no
   * other transform is active, so clearTransform must come between two calls.
   */
  void setTransform(@NotNull Transformation3D transform);

  void clearTransform();

  @NotNull
  EnumBitMask<GraphicalItemTypeFlag> getCollectedItemTypes();

  default boolean collectsPoints() {
    return getCollectedItemTypes().isSet(GraphicalItemTypeFlag.Points);
  }

  void addPoint(@NotNull AcisVertex vertex, @NotNull AcColor color);

  @NotNull
  List<GraphicalPoint> getPoints();

  default boolean collectsRawCurves() {
    return getCollectedItemTypes().isSet(GraphicalItemTypeFlag.RawCurves);
  }

  void addRawCurve(@NotNull AcisCurve<?> curve, @NotNull NurbsCurve<?, ?, ?, IPoint3D, IVector3D> nurbsCurve, @NotNull AcColor color);

  @NotNull
  Collection<GraphicalCurve<AcisCurve<?>>> getRawCurves();

  default boolean collectsPreparedCurves() {
    return getCollectedItemTypes().isSet(GraphicalItemTypeFlag.PreparedCurves);
  }

  void addPreparedCurve(@NotNull AcisEdge edge, @NotNull NurbsCurve<?, ?, ?, IPoint3D, IVector3D> curve, @NotNull AcColor color);

  @NotNull
  Collection<GraphicalCurve<AcisEdge>> getPreparedCurves();


  default boolean collectsRawSurfaces() {
    return getCollectedItemTypes().isSet(GraphicalItemTypeFlag.RawSurfaces);
  }

  void addRawSurface(@NotNull AcisSurface<?> surface, @NotNull NurbsSurface<?, ?, ?> nurbsSurface, @NotNull AcColor color);

  @NotNull
  Collection<GraphicalSurface<AcisSurface<?>>> getRawSurfaces();

  default boolean collectsPreparedSurfaces() {
    return getCollectedItemTypes().isSet(GraphicalItemTypeFlag.PreparedSurfaces);
  }

  void addPreparedSurface(@NotNull AcisFace face, @NotNull NurbsSurface<?, ?, ?> surface, @NotNull AcColor color);

  @NotNull
  Collection<GraphicalSurface<AcisFace>> getPreparedSurfaces();

  /**
   * Records a failure for one entity so that collection can go on; the errors are read back as
   * entity–error pairs.
   */
  void registerError(@NotNull AcisEntity entity, @NotNull Throwable error);

  @NotNull
  List<OrderedPair<AcisEntity, Throwable>> getEncounteredErrors();

  @NotNull
  Bounds3D getBounds();
}
