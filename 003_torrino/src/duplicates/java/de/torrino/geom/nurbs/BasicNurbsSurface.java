/*
 * Declares the extended surface contract: singularity queries, a normal-inversion flag, range and
 * period adaptation, knot insertion, transformation, point projection and curve mapping, most of
 * it left to implementations. The coordinate overloads forward to the (u, v) forms. The default
 * withPartialRanges validates a sub-rectangle of the parameter domain. It then returns a view that
 * shares the enclosing surface's knots and control mesh but reports and enforces the narrower
 * intervals. The view's toBasicSurface turns that restriction into a standalone
 * ConcreteNurbsSurface by knot insertion and mesh slicing. The control-mesh bound helpers all read
 * through getControlMesh.
 */
package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.geom.Accuracy;
import de.torrino.geom.BasicInterval;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.Interval;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.Coordinates2D;
import de.torrino.trafo.HomCoords3D;
import de.torrino.trafo.IHomCoords3D;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.MutableCoordinates;
import de.torrino.trafo.Point2D;
import de.torrino.trafo.Transformation3D;

import java.util.List;

/**
 * Basic interface of NURBS surfaces providing additional methods that are actually not required but
 * still useful.
 */
public interface BasicNurbsSurface<P extends Coordinates,MP extends MutableCoordinates,D extends Coordinates> extends
                                                                                                          NurbsSurface<P,MP,D>
{
  /**
   * Determines the type of the specific singularity located at the given parameter position.
   * @param u parameter in U direction
   * @param v parameter in V direction
   * @return null if not a singularity, else the specific type
   */
  @Nullable
  Singularity.Type getSingularityType(double u, double v);

  /**
   * Determines the type of the specific singularity located at the given parameter position.
   * @param coordinates parameter position, x is the U and y the V parameter
   * @return null if not a singularity, else the specific type
   */
  @Nullable
  default Singularity.Type getSingularityType(@NotNull Coordinates2D coordinates) {
    // The x coordinate is passed as u and y as v, so implementations only need to provide the
    // double overload.
    return getSingularityType(coordinates.getX(), coordinates.getY());
  }

  /**
   * Determines the type of the specific singularity located at the given parameter position.
   * @param u parameter in U direction
   * @param v parameter in V direction
   * @param accuracy specifies a precision required for singularity detection
   * @return null if not a singularity, else the specific type
   */
  @Nullable
  Singularity.Type getSingularityType(double u, double v, @NotNull Accuracy accuracy);

  /**
   * Determines the type of the specific singularity located at the given parameter position.
   * @param coordinates parameter position, x is the U and y the V parameter
   * @param accuracy specifies a precision required for singularity detection
   * @return null if not a singularity, else the specific type
   */
  @Nullable
  default Singularity.Type getSingularityType(@NotNull Coordinates2D coordinates, @NotNull Accuracy accuracy) {
    return getSingularityType(coordinates.getX(), coordinates.getY(), accuracy);
  }

  /**
   * Provides specific infos about the singularity located at the given parameter position.
   * @param u parameter in U direction
   * @param v parameter in V direction
   * @param accuracy specifies a precision required for singularity detection
   * @return null if not a singularity, else a {@link Singularity} object
   * @see #getSingularityType(double, double, Accuracy)
   */
  @Nullable
  Singularity getSingularity(double u, double v, @NotNull Accuracy accuracy);

  @Override
  boolean hasInverseOrientation();

  void setNormalInversion(@Nullable Boolean invert);

  @Nullable
  Boolean getNormalInversion();

  void addSingularity(@NotNull Singularity singularity);

  @Nullable
  SurfaceTailoring getSurfaceTailoring();

  @NotNull
  BasicNurbsSurface<P,MP,D> withAdaptedURange(double newU1, double newU2);

  @NotNull
  BasicNurbsSurface<P,MP,D> withAdaptedURange(@NotNull Interval newIntervalU);

  @NotNull
  BasicNurbsSurface<P,MP,D> withAdaptedVRange(double newV1, double newV2);

  @NotNull
  BasicNurbsSurface<P,MP,D> withAdaptedVRange(@NotNull Interval newIntervalV);

  @NotNull
  BasicNurbsSurface<P,MP,D> withAdaptedKnotRanges(@NotNull Interval newIntervalU, @NotNull Interval newIntervalV);

  @NotNull
  BasicNurbsSurface<P,MP,D> withAdaptedKnotRanges(double newU1, double newU2, double newV1, double newV2);

  @NotNull
  BasicNurbsSurface<P,MP,D> withUPeriod(@Nullable Interval period);

  @NotNull
  BasicNurbsSurface<P,MP,D> withVPeriod(@Nullable Interval period);

  @NotNull
  BasicNurbsSurface<P,MP,D> withPeriods(@Nullable Interval uPeriod, @Nullable Interval vPeriod);

  @NotNull
  @Override
  BasicNurbsSurface<P,MP,D> transposed();

  @NotNull
  @Override
  default BasicNurbsSurface<P,MP,D> toBasicSurface() {
    // A basic surface is already in basic form, so the same reference comes back with no
    // conversion.
    return this;
  }

  @Override
  @NotNull
  BasicNurbsSurface<P,MP,D> performKnotInsertionU(double u, int multiplicity);

  @Override
  @NotNull
  BasicNurbsSurface<P,MP,D> performKnotInsertionV(double v, int multiplicity);

  @Override
  @NotNull
  BasicNurbsSurface<P,MP,D> transformed(@NotNull Transformation3D transformation);

  @Override
  @NotNull
  BasicNurbsSurface<?,?,?> transformed3D(@NotNull Transformation3D transformation);

  @Override
  @NotNull
  BasicNurbsSurface<IHomCoords3D,HomCoords3D,IHomCoords3D> projected(@NotNull Transformation3D transformation);

  @NotNull
  ProjectionInfo findStartInfo(@NotNull IPoint3D point);

  @NotNull
  ProjectionInfo findStartInfo(@NotNull IPoint3D point, @NotNull SquaredDistanceFunction squaredDistanceFunction);

  @NotNull
  @Override
  default NurbsSurface<P,MP,D> withPartialRanges(double u1, double u2, double v1, double v2) {
    // Rejects reversed and empty ranges before any lookup; equal bounds also throw, e.g. u1 = u2 =
    // 0.5.
    if (u1 >= u2) {
      throw new IllegalArgumentException("uMax has to be greater than uMin!");
    }
    if (v1 >= v2) {
      throw new IllegalArgumentException("vMax has to be greater than vMin!");
    }
    final Interval intervalU = getParameterIntervalU();
    final Interval intervalV = getParameterIntervalV();
    // If both requested intervals match the current parameter intervals, as judged by
    // Interval.equals, the surface itself is returned instead of a wrapping view.
    if (Interval.equals(intervalU, new BasicInterval(u1, u2)) && Interval.equals(intervalV, new BasicInterval(v1, v2))) {
      return this;
    }
    final KnotVector knotsU = getKnotVectorU();
    // Each bound is checked against the knot vector's own range by isInRange, one at a time, so
    // the message names the bound that failed.
    if (!knotsU.isInRange(u1)) {
      throw new IllegalArgumentException("uMin not in parameter range!");
    }
    if (!knotsU.isInRange(u2)) {
      throw new IllegalArgumentException("uMax not in parameter range!");
    }
    final KnotVector knotsV = getKnotVectorV();
    if (!knotsV.isInRange(v1)) {
      throw new IllegalArgumentException("vMin not in parameter range!");
    }
    if (!knotsV.isInRange(v2)) {
      throw new IllegalArgumentException("vMax not in parameter range!");
    }
    // These intervals, together with u1 to v2 and the two knot vectors, are captured by the view
    // below and fixed for its lifetime.
    final BasicInterval newIntervalU = new BasicInterval(u1, u2);
    final BasicInterval newIntervalV = new BasicInterval(v1, v2);
    // The view holds no copy of the geometry: knot vectors and control mesh come straight from the
    // enclosing surface, and only the reported parameter intervals and the allowed evaluation
    // range differ.
    return new NurbsSurface<>()
    {
      @NotNull
      @Override
      public KnotVector getKnotVectorU() {
        return BasicNurbsSurface.this.getKnotVectorU();
      }

      @NotNull
      @Override
      public KnotVector getKnotVectorV() {
        return BasicNurbsSurface.this.getKnotVectorV();
      }

      @NotNull
      @Override
      public Interval getParameterIntervalU() {
        return newIntervalU;
      }

      @NotNull
      @Override
      public Interval getParameterIntervalV() {
        return newIntervalV;
      }

      @NotNull
      @Override
      public ControlMesh<P,MP,D> getControlMesh() {
        return BasicNurbsSurface.this.getControlMesh();
      }

      // Both checks use the outer knot degree and period but the restricted bounds (u1, u2 or v1,
      // v2), so evaluating outside the sub-range throws IllegalArgumentException even where the
      // full surface is defined.
      private void checkParameterU(double u) {
        if (!KnotVector.isInRange(knotsU.getDegree(), u, u1, u2, knotsU.getPeriod())) {
          throw new IllegalArgumentException("Parameter u is out of range!");
        }
      }

      private void checkParameterV(double c) {
        if (!KnotVector.isInRange(knotsV.getDegree(), c, v1, v2, knotsV.getPeriod())) {
          throw new IllegalArgumentException("Parameter c is out of range!");
        }
      }

      private void checkParameter(double u, double c) {
        // U is checked before V, so when both parameters are out of range the U error is the one
        // reported.
        checkParameterU(u);
        checkParameterV(c);
      }

      @NotNull
      @Override
      public P calcPoint(double u, double v) {
        // Point values are those of the enclosing surface; the view only narrows which parameters
        // are accepted.
        checkParameter(u, v);
        return BasicNurbsSurface.this.calcPoint(u, v);
      }

      @NotNull
      @Override
      public BasicNurbsSurface<P,MP,D> toBasicSurface() {
        // Inside the view getKnotVectorU returns the outer knot vector, so degree and full
        // interval here are the enclosing surface's.
        final KnotVector ku = getKnotVectorU();
        final Interval iu = ku.getParameterInterval();
        BasicNurbsSurface<P, MP, D> result = BasicNurbsSurface.this;
        final int degreeU = ku.getDegree();
        // A knot is inserted with multiplicity equal to the degree only where a bound differs from
        // the full interval's end. The exact comparison means a bound already on the boundary
        // needs no insertion.
        if (u1 != iu.getStart()) {
          result = result.performKnotInsertionU(u1, degreeU);
        }
        if (u2 != iu.getEnd()) {
          result = result.performKnotInsertionU(u2, degreeU);
        }
        final KnotVector kv = getKnotVectorV();
        final Interval iv = kv.getParameterInterval();
        final int degreeV = kv.getDegree();
        if (v1 != iv.getStart()) {
          result = result.performKnotInsertionV(v1, degreeV);
        }
        if (v2 != iv.getEnd()) {
          result = result.performKnotInsertionV(v2, degreeV);
        }
        final KnotVector knotsU1 = result.getKnotVectorU();
        final KnotVector knotsV1 = result.getKnotVectorV();
        // Spans are looked up in the refined knot vectors of result, because insertion shifted the
        // indices relative to the original knots.
        final int spanU1 = knotsU1.findSpan(u1);
        final int spanU2 = knotsU1.findSpan(u2);
        final int spanV1 = knotsV1.findSpan(v1);
        final int spanV2 = knotsV1.findSpan(v2);
        // The slice starts degree rows before the span of the lower bound and ends at the span of
        // the upper bound, per subMesh's index convention. It is wrapped as an
        // ImmutableControlMesh for the new surface.
        final ControlMesh<P,MP,D> mesh = new ImmutableControlMesh<>(
            result.getControlMesh().subMesh(spanU1 - degreeU, spanU2, spanV1 - degreeV, spanV2));
        // The knot count follows the NURBS rule of control points plus degree plus one; e.g.
        // degree 2 with 3 points gives 6 knots. The first and last entries become u1 and u2, and
        // the 4 inner ones are copied starting one past the slice's first index.
        final double[] uKnots = new double[mesh.getSizeU() + degreeU + 1];
        uKnots[0] = u1;
        System.arraycopy(knotsU1.knots, spanU1 - degreeU + 1, uKnots, 1, uKnots.length - 2);
        uKnots[uKnots.length - 1] = u2;
        final double[] vKnots = new double[mesh.getSizeV() + degreeV + 1];
        vKnots[0] = v1;
        System.arraycopy(knotsV1.knots, spanV1 - degreeV + 1, vKnots, 1, vKnots.length - 2);
        vKnots[vKnots.length - 1] = v2;
        final SurfaceTailoring tailoring = result.getSurfaceTailoring();
        final Boolean normalInversion = result.getNormalInversion();
        // The new knot vectors keep the original period. Tailoring, if present, is clipped to the
        // same parameter box. Singularities come from this view's clipped list, and normal
        // inversion is read from the refined surface.
        return new ConcreteNurbsSurface<>(
            mesh,
            new KnotVector(degreeU, knotsU.getPeriod(), uKnots),
            new KnotVector(degreeV, knotsV.getPeriod(), vKnots),
            tailoring != null
                ? tailoring.restrictedTo(new BasicInterval(u1, u2), new BasicInterval(v1, v2))
                : null,
            getSingularities(),
            normalInversion);
      }

      @NotNull
      @Override
      public NurbsSurface<P,MP,D> withPartialRanges(double u1, double u2, double v1, double v2) {
        // Inside this method the parameters shadow the captured u1 to v2. The new bounds are
        // therefore validated against the view's own intervals, newIntervalU and newIntervalV, and
        // narrowing can only shrink the range.
        if (u1 >= u2) {
          throw new IllegalArgumentException("uMax has to be greater than uMin!");
        }
        if (v1 >= v2) {
          throw new IllegalArgumentException("vMax has to be greater than vMin!");
        }
        final Interval intervalU = getParameterIntervalU();
        final Interval intervalV = getParameterIntervalV();
        if (Interval.equals(intervalU, new BasicInterval(u1, u2)) &&
            Interval.equals(intervalV, new BasicInterval(v1, v2)))
        {
          return this;
        }
        {
          final KnotVector knots = getKnotVectorU();
          if (!KnotVector.isInRange(knots.getDegree(), u1, newIntervalU.getStart(), newIntervalU.getEnd(), knots.getPeriod())) {
            throw new IllegalArgumentException("uMin not in parameter range!");
          }
          if (!KnotVector.isInRange(knots.getDegree(), u2, newIntervalU.getStart(), newIntervalU.getEnd(), knots.getPeriod())) {
            throw new IllegalArgumentException("uMax not in parameter range!");
          }
        }
        {
          final KnotVector knots = getKnotVectorV();
          if (!KnotVector.isInRange(knots.getDegree(), v1, newIntervalV.getStart(), newIntervalV.getEnd(), knots.getPeriod())) {
            throw new IllegalArgumentException("vMin not in parameter range!");
          }
          if (!KnotVector.isInRange(knots.getDegree(), v2, newIntervalV.getStart(), newIntervalV.getEnd(), knots.getPeriod())) {
            throw new IllegalArgumentException("vMax not in parameter range!");
          }
        }
        // The request is forwarded to the enclosing surface rather than wrapping this view again,
        // so repeated narrowing still yields a single-level view over the original surface.
        return BasicNurbsSurface.this.withPartialRanges(u1, u2, v1, v2);
      }

      @Override
      @NotNull
      public PointAndDerivatives<P,D> calcDerivatives(double u, double v, int maxDegree) {
        checkParameter(u, v);
        return BasicNurbsSurface.this.calcDerivatives(u, v, maxDegree);
      }

      @NotNull
      @Override
      public NurbsSurface<P,MP,D> transposed() {
        // Transposing exchanges the U and V roles, so the restriction is reapplied with the V
        // interval first and the U interval second.
        return BasicNurbsSurface.this.transposed().withPartialRanges(
            newIntervalV.getStart(), newIntervalV.getEnd(),
            newIntervalU.getStart(), newIntervalU.getEnd());
      }

      @NotNull
      @Override
      public List<Singularity> getSingularities() {
        // Each outer singularity has its U and V intervals intersected with the view's ranges. V
        // is only intersected when the U intersection is valid. E.g. a singularity over U [0, 1]
        // in a view over U [0.5, 2] keeps U [0.5, 1]. One falling outside in either direction
        // makes the mapper return null.
        return Types.map(
            BasicNurbsSurface.this.getSingularities(),
            singularity -> {
              final Interval intervalU = singularity.getIntervalU().intersect(newIntervalU);
              if (intervalU.isValid()) {
                final Interval intervalV = singularity.getIntervalV().intersect(newIntervalV);
                if (intervalV.isValid()) {
                  return new Singularity(
                      singularity.getType(),
                      singularity.getPoint(),
                      intervalU,
                      intervalV);
                }
              }
              return null;
            },
            null
        );
      }

      @NotNull
      @Override
      public NurbsSurface<P,MP,D> performKnotInsertionU(double u, int newDegreeU) {
        // The parameter must lie in the view's range. The insertion runs on the enclosing surface,
        // and the result is restricted again to the same bounds, so callers still get a view of
        // the original sub-range.
        checkParameterU(u);
        return BasicNurbsSurface.this.performKnotInsertionU(u, newDegreeU).withPartialRanges(u1, u2, v1, v2);
      }

      @NotNull
      @Override
      public NurbsSurface<P,MP,D> performKnotInsertionV(double v, int newDegreeV) {
        checkParameterV(v);
        return BasicNurbsSurface.this.performKnotInsertionV(v, newDegreeV).withPartialRanges(u1, u2, v1, v2);
      }

      @NotNull
      @Override
      public NurbsSurface<P,MP,D> transformed(@NotNull Transformation3D transformation) {
        // All three transformation methods here follow one pattern: transform the enclosing
        // surface, then reapply the same parameter restriction. The view's range stays the same
        // after any of them.
        return BasicNurbsSurface.this.transformed(transformation).withPartialRanges(u1, u2, v1, v2);
      }

      @NotNull
      @Override
      public NurbsSurface<?,?,?> transformed3D(@NotNull Transformation3D transformation) {
        return BasicNurbsSurface.this.transformed3D(transformation).withPartialRanges(u1, u2, v1, v2);
      }

      @NotNull
      @Override
      public NurbsSurface<IHomCoords3D,HomCoords3D,IHomCoords3D> projected(@NotNull Transformation3D transformation) {
        return BasicNurbsSurface.this.projected(transformation).withPartialRanges(u1, u2, v1, v2);
      }

      @Override
      public boolean hasInverseOrientation() {
        // Orientation is not affected by restricting the ranges, so it is read from the enclosing
        // surface.
        return BasicNurbsSurface.this.hasInverseOrientation();
      }
    };
  }

  @NotNull
  ProjectionInfo project(@NotNull IPoint3D point);

  @NotNull
  ProjectionInfo project(@NotNull IPoint3D point, @NotNull SquaredDistanceFunction squaredDistanceFunction);

  @NotNull
  ProjectionInfo project(@NotNull ProjectionInfo projectionInfo);

  @NotNull
  ProjectionInfo project(@NotNull ProjectionInfo projectionInfo, @NotNull Accuracy accuracy, double newtonEpsilon);

  @NotNull
  ProjectionInfo project(@NotNull ProjectionInfo projectionInfo, @NotNull Accuracy accuracy, double newtonEpsilon,
                         @NotNull SquaredDistanceFunction squaredDistanceFunction);

  @Nullable
  <CP extends Coordinates,CMP extends MutableCoordinates,CD extends Coordinates,CPE extends Coordinates,CDE extends Coordinates>
  NurbsCurve<IPoint2D,Point2D, IVector2D ,IPoint2D, IVector2D> mapCurve(
      @NotNull BasicNurbsCurve<CP,CMP,CD,CPE,CDE> curve,
      @NotNull Accuracy accuracy);

  @Nullable
  <CP extends Coordinates,CMP extends MutableCoordinates,CD extends Coordinates,CPE extends Coordinates,CDE extends Coordinates>
  NurbsCurve<IPoint2D,Point2D, IVector2D ,IPoint2D, IVector2D> mapCurve(
      @NotNull BasicNurbsCurve<CP,CMP,CD,CPE,CDE> curve,
      double newtonEpsilon,
      @NotNull Accuracy accuracy);

  @NotNull
  List<IPoint3D> calcParametricCurveFitPoints(
      @NotNull BasicNurbsCurve<?,?,?,IPoint2D, IVector2D> curve,
      @NotNull Accuracy accuracy);

  @NotNull
  @Override
  default IsoMesh calcIsoLineMesh(int countU, int countV, @NotNull Accuracy uAccuracyU, @NotNull Accuracy uAccuracyV) {
    return NurbsSurface.super.calcIsoLineMesh(countU, countV, uAccuracyU, uAccuracyV);
  }

  @NotNull
  @Override
  default IPoint3D calcPoint3D(double u, double v) {
    return NurbsSurface.super.calcPoint3D(u, v);
  }

  @NotNull
  default Bounds3D getControlMeshBounds() {
    // These are the bounds of the control points, not of evaluated surface points, so they may be
    // larger than the surface's own extent.
    return getControlMesh().getBounds3D();
  }

  default void addControlMeshBounds(@NotNull VariableBounds3D bounds) {
    // Extends the caller's bounds in place with the control points instead of returning a new
    // bounds object.
    getControlMesh().addBounds(bounds);
  }

  default void addControlMeshBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D transformation) {
    // Same as the untransformed variant, but the control points are taken after applying the given
    // transformation.
    getControlMesh().addBounds(bounds, transformation);
  }

}
