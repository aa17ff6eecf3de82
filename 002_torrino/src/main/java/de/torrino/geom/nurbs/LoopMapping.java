/*
 * Projects closed loops of 3D trimming curves onto the UV parameter rectangle of a NURBS surface
 * and builds 2D boundary polygons from them. The work runs as an ordered pipeline of Stage steps:
 * sampling and projection, pole expansion, gap bridging, seam-crossing insertion, cleanup, border
 * pairing and polygon building. Each step asserts the stage its predecessor leaves and changes
 * shared state: the normalLoops and crossingLoops lists of linked MappedPointItem loops, the
 * borders loop of BorderPoints and the boundaries list. Geometry variants supply period-aware
 * differences and intersections. Border and CrossingType describe the rectangle's sides and the
 * order in which they are walked.
 */
package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.BasicLoop;
import de.torrino.generics.Countable;
import de.torrino.generics.DoubleIndexable;
import de.torrino.generics.Enums;
import de.torrino.generics.Indexable;
import de.torrino.generics.Loop;
import de.torrino.generics.OrderedPair;
import de.torrino.generics.Pair;
import de.torrino.generics.Types;
import de.torrino.generics.function.DoubleOperator1;
import de.torrino.generics.function.Function3;
import de.torrino.generics.util.Counter;
import de.torrino.geom.Accuracy;
import de.torrino.geom.Angle;
import de.torrino.geom.BoundingBox2D;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.Bounds2D;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.GeneralShape;
import de.torrino.geom.GeometryMath;
import de.torrino.geom.GeometryTool;
import de.torrino.geom.Interval;
import de.torrino.geom.PolygonShape;
import de.torrino.geom.PolylineShape;
import de.torrino.geom.SimpleBounds2D;
import de.torrino.geom.VariableBounds2D;
import de.torrino.geom.Winding;
import de.torrino.geom.param.LineSegment2D;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.geom.param.ParametricLinePoint;
import de.torrino.math.MathUtil;
import de.torrino.math.Signum;
import de.torrino.trafo.Coordinate;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.Coordinates2D;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.MutableCoordinates;
import de.torrino.trafo.Point2D;
import de.torrino.trafo.Transformation2D;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

import java.awt.Shape;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.UnaryOperator;

/**
 * This class is able to map 3D {@link ParametricCurve}s to the parameter space of a 3D {@link NurbsSurface}.
 * Operation is performed in a sequence of steps called {@link Stage}. These steps are executed by the
 * method {@link #advanceTo(Stage, boolean)}. It will automatically execute all stages required to reach the
 * specified {@link Stage}.
 */
public final class LoopMapping<P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates> {
  /**
   * Angular tolerance for treating three points as collinear: a direction change at a vertex up to
   * this angle counts as straight. isCollinear applies it to raw UV points. removeCollinear and
   * simplifyBoundary apply it after scaling both parameter ranges to one, so that U and V are
   * weighted alike.
   */
  @NotNull
  private static final Angle COLLINEARITY_BOUNDARY = Angle.radians(3.141592653589793e-8);
  /**
   * Relative tolerance that fixGaps scales by each direction's parameter range to decide whether
   * the two extension points of a gap bridge coincide; when both coordinate differences fall below
   * it, the second point is dropped.
   */
  @NotNull
  private static final Accuracy NO_GAP_ACCURACY = Accuracy.relative(1E-6);
  /**
   * Fraction of a knot span width within which a UV coordinate is snapped exactly onto the
   * parameter border; for example, a first span of width 0.5 gives a snap distance of 5e-9 at the
   * start.
   */
  private static final double BORDER_SPAN_EPS = 0.00000001;

  @NotNull
  private final BasicNurbsSurface<P, MP, D> surface;
  /**
   * Input loops, each an ordered sequence of curve providers; the loop position becomes the loop
   * index, and each provider supplies the curve index stamped on every mapped point it produces.
   */
  @NotNull
  private final Countable<? extends Countable<? extends MapCurveProvider>> loops;
  /**
   * Surface offset: when nonzero, squaredDistanceFunction measures how far a point is from lying
   * at distance |offset| from the surface, rather than how far it is from the surface itself.
   */
  private final double offset;
  /**
   * Expected orientation of the outer loop; it selects the comparator and neighbor direction used
   * whenever the code walks along the borders.
   */
  private final boolean ccw;
  /**
   * Always absolute after construction, because the constructor converts relative accuracies once.
   */
  @NotNull
  private final Accuracy spatialAccuracy;
  /**
   * When true, providers with a predefined mapped curve are sampled directly in UV instead of
   * being projected point by point.
   */
  private final boolean usingPredefined;
  /**
   * Square of the absolute spatial epsilon; insertPointsBetween stops bisecting a pair once its 3D
   * points are closer than this.
   */
  private final double spatialEpsSquared;
  /**
   * Distance measure used for every surface projection and for the singularity proximity test, so
   * offset handling applies the same way everywhere.
   */
  @NotNull
  private final SquaredDistanceFunction squaredDistanceFunction;
  /**
   * Singularities taken from the surface at construction; prepare matches point curves and nearby
   * curve positions against them.
   */
  @NotNull
  private final List<Singularity> singularities;
  @NotNull
  private final KnotVector knotVectorU;
  @NotNull
  private final KnotVector knotVectorV;
  @NotNull
  private final Interval intervalU;
  @NotNull
  private final Interval intervalV;
  @NotNull
  private final Bounds2D paramBounds;
  /**
   * Period-aware arithmetic chosen from the knot vector periods; EUCLID when neither direction has
   * a period.
   */
  @NotNull
  private final Geometry geometry;
  /**
   * Loops whose points do not cross a periodic seam; prepare puts every loop here first, and
   * insertCrossings moves the crossing ones out.
   */
  @NotNull
  private final List<BasicLoop<MappedPointItem>> normalLoops = new LinkedList<>();
  /**
   * Loops that received inserted seam crossings; prepareCrossings moves those left without in/out
   * border points back to normalLoops.
   */
  @NotNull
  private final List<BasicLoop<MappedPointItem>> crossingLoops = new LinkedList<>();
  /**
   * Entering and leaving border points sorted in walking order along the rectangle outline;
   * handleCrossingLoops consumes them in pairs until the loop is empty.
   */
  @NotNull
  private final Loop<BorderPoint> borders = new Loop<>();
  /**
   * Result polygons: one per normal loop and one per closed walk through crossing loops.
   * getBoundaryShape combines them.
   */
  @NotNull
  private final List<PolygonShape> boundaries = new LinkedList<>();
  /**
   * Curve index for synthetic bridge curves created in fixGaps; it counts down from -1, so each
   * patch gets its own negative index: -1, -2, and so on.
   */
  private int patchCurveIndex = -1;
  /**
   * Last completed stage; Stage.performOn compares it by declaration order to decide whether work
   * must run again.
   */
  @NotNull
  private Stage stage;

  /**
   * The <strong>Euclidean geometry</strong> for non-periodic parameter directions.
   */
  private static final Geometry EUCLID = new Geometry() {
    @Override
    @NotNull
    public IVector2D delta(@NotNull IPoint2D from, @NotNull IPoint2D to) {
      return to.minus(from);
    }

    // Intersects the two segments and returns the midpoint of the two coefficient-based estimates
    // when the crossing lies inside both; otherwise it falls back to the point halfway between the
    // end of the first segment and the start of the second.
    @Override
    @NotNull
    public IPoint2D intersectOrConnect(@NotNull IPoint2D start1, @NotNull IPoint2D end1, @NotNull IPoint2D start2, @NotNull IPoint2D end2) {
      final IVector2D d1 = end1.minus(start1);
      final IVector2D d2 = end2.minus(start2);
      // prod is the magnitude of d1.mult(d2); when it is zero, the ratio test is skipped and an
      // intersection is attempted directly.
      final double prod = Math.abs(d1.mult(d2));
      // only try an intersection if the directions are not (nearly) parallel
      if (prod == 0 || Math.abs(d1.cross(d2) / prod) > 1e-6) {
        final GeometryMath.PQ pq = GeometryMath.calculateIntersectionCoefficients(
                start1, d1,
                start2, d2);
        // Coefficients in [0, 1] for both segments mean the point lies within both. The two
        // evaluated points agree up to rounding, so their midpoint is returned.
        if (pq != null && pq.p >= 0 && pq.p <= 1 && pq.q >= 0 && pq.q <= 1) {
          return IPoint2D.mid(
                  start1.plus(d1.mult(pq.p)),
                  start2.plus(d2.mult(pq.q)));
        }
      }
      // No usable intersection: the two segments are joined halfway between end1 and start2.
      return IPoint2D.mid(end1, start2);
    }

    // Returns whatever calculateIntersectionCoefficients yields, possibly null, without any range
    // check; fixGaps reads values outside [0, 1] as extensions beyond the segment ends.
    @Nullable
    @Override
    public GeometryMath.PQ intersect(@NotNull IPoint2D start1, @NotNull IPoint2D end1, @NotNull IPoint2D start2, @NotNull IPoint2D end2) {
      final IVector2D d1 = end1.minus(start1);
      final IVector2D d2 = end2.minus(start2);
      return GeometryMath.calculateIntersectionCoefficients(
              start1, d1,
              start2, d2);
    }

    @Override
    @NotNull
    public IPoint2D mapToRange(@NotNull IPoint2D p) {
      return p; // no mapping here
    }

    // Returns p unchanged, which is what the default near minus delta(p, near) yields in plain
    // Euclidean space, apart from rounding.
    @Override
    @NotNull
    public IPoint2D mapToBeNear(@NotNull IPoint2D p, @NotNull IPoint2D near) {
      return p; // no mapping here
    }
  };

  /**
   * Creates a new {@link LoopMapping} instance.
   * @param surface the {@link NurbsSurface}
   * @param loops the trimming loops
   * @param offset the offset value
   * @param ccw <code>true</code> to expect counter-clockwise (CCW) outer trimming curve, or <code>false</code> for clockwise
   * @param spatialAccuracy the relative/perpendicular distance between resulting UV curve and original 3D curve
   */
  public LoopMapping(@NotNull BasicNurbsSurface<P, MP, D> surface,
                     @NotNull Countable<? extends Countable<? extends MapCurveProvider>> loops,
                     double offset, boolean ccw, @NotNull Accuracy spatialAccuracy) {
    // Uses predefined mapped curves whenever providers supply them.
    this(surface, loops, offset, ccw, spatialAccuracy, true);
  }

  /**
   * Creates a new {@link LoopMapping} instance.
   * @param surface the {@link NurbsSurface}
   * @param loops the trimming loops
   * @param offset the offset value
   * @param ccw <code>true</code> to expect counter-clockwise (CCW) outer trimming curve, <code>false</code> for clockwise
   * @param spatialAccuracy the relative/perpendicular distance between resulting UV curve and original 3D curve
   * @param usingPredefined if set to <code>true</code>, the predefined mapped curves are used when available
   */
  @SuppressWarnings("BoundObjectAllocation")
  public LoopMapping(@NotNull final BasicNurbsSurface<P, MP, D> surface,
                     @NotNull final Countable<? extends Countable<? extends MapCurveProvider>> loops,
                     double offset, boolean ccw, @NotNull final Accuracy spatialAccuracy,
                     final boolean usingPredefined) {
    // Only fields are set here; no mapping runs until advanceTo, performMapping or
    // getBoundaryShape is called.
    this.surface = surface;
    this.loops = loops;
    this.offset = offset;
    this.ccw = ccw;
    this.usingPredefined = usingPredefined;
    // Nonzero offsets compare the 3D distance against |offset|. With offset 2 or -2 and a point 5
    // away from its surface point, both branches give (5 - 2)² = 9. A point exactly 2 away gives
    // 0.
    this.squaredDistanceFunction = offset == 0 ? SquaredDistanceFunction.DEFAULT :
            offset > 0 ?
                    (p, surfacePoint) -> MathUtil.square(Math.abs(p.minus(surfacePoint).length() - offset)) :
                    (p, surfacePoint) -> MathUtil.square(Math.abs(p.minus(surfacePoint).length() + offset));
    this.singularities = surface.getSingularities();
    this.knotVectorU = surface.getKnotVectorU();
    this.intervalU = knotVectorU.getParameterInterval();
    this.knotVectorV = surface.getKnotVectorV();
    this.intervalV = knotVectorV.getParameterInterval();
    this.paramBounds = new SimpleBounds2D(intervalU.getStart(), intervalV.getStart(), intervalU.getEnd(), intervalV.getEnd());
    // An absolute accuracy is kept as is; a relative one becomes an absolute epsilon measured
    // against the diameter of a 3D bounding box.
    if (spatialAccuracy.isAbsolute()) {
      this.spatialAccuracy = spatialAccuracy;
    } else {
      final Bounds3D bounds;
      // When either knot vector reports isUnbound, the box is built from the fast 3D bounds of all
      // original curves instead of the control mesh bounds.
      if (knotVectorU.isUnbound() || knotVectorV.isUnbound()) {
        final BoundingBox3D b = new BoundingBox3D();
        loops.forEach(loop -> loop.forEach(curveProvider -> b.add(curveProvider.getOriginalCurve().getFastBounds3D())));
        bounds = b;
      } else {
        bounds = surface.getControlMeshBounds();
      }
      this.spatialAccuracy = spatialAccuracy.asAbsolute(bounds.getDiameter());
    }
    assert this.spatialAccuracy.isAbsolute();
    // Cached square of the absolute epsilon, compared against squared 3D distances during
    // subdivision.
    this.spatialEpsSquared = MathUtil.square(this.spatialAccuracy.getEpsilon());
    this.geometry = getGeometry(knotVectorU, knotVectorV);
    // Marks the instance as fresh; prepare asserts this value.
    this.stage = Stage.Initial;
  }

  /**
   * Gets the parameter-space bounds of this mapping.
   * @return the bounds
   */
  @NotNull
  public Bounds2D getBounds() {
    // possibly enlarge bounds
    if (knotVectorU.isUnbound() || knotVectorV.isUnbound()) {
      // unbound parameter direction: derive bounds from the curves
      final VariableBounds2D bounds = new BoundingBox2D();
      // Before prepare there are no mapped points, so only predefined mapped curves can contribute
      // their 2D bounds; after it, the mapped loops are used through getLoopBounds.
      if (stage == Stage.Initial) {
        for (Countable<? extends MapCurveProvider> loop : loops) {
          for (MapCurveProvider provider : loop) {
            final NurbsCurve pc = provider.getPredefinedMappedCurve();
            if (pc != null) {
              bounds.add(pc.getFastBounds2D());
            }
          }
        }
      } else {
        bounds.add(getLoopBounds());
      }
      // An empty box leaves the fixed knot-interval rectangle as the result.
      if (bounds.isValid()) {
        // Only a direction whose knot vector isUnbound takes its extent from the derived box; the
        // other direction keeps its knot interval.
        if (knotVectorU.isUnbound()) {
          if (knotVectorV.isUnbound()) {
            return bounds; // both borders unbound
          } else {
            return Bounds2D.fromIntervals(bounds.getXInterval(), intervalV);
          }
        } else {
          assert knotVectorV.isUnbound();
          return Bounds2D.fromIntervals(intervalU, bounds.getYInterval());
        }
      }
    }
    return paramBounds;
  }

  /**
   * Advances to the specified stage, if possible.
   * @param toStage the stage to advance to
   * @param force if set to <code>true</code>, the operation is executed even if the mapping
   *              is already in a later state
   */
  public void advanceTo(@NotNull Stage toStage, boolean force) {
    // Delegates to the stage, which performs its dependency chain first; Stage.performOn holds the
    // rule for skipping stages already reached.
    toStage.performOn(this, force);
  }

  /**
   * Clears all derived collections so a forced rerun starts from empty loops; called from
   * Stage.Initial. patchCurveIndex is reset separately, at the start of fixGaps.
   */
  void init() {
    this.stage = Stage.Initial;
    this.normalLoops.clear();
    this.crossingLoops.clear();
    this.borders.clear();
    this.boundaries.clear();
  }

  /**
   * Gets the boundary shape for final result of the mapping.
   *
   * @return the boundary shape, or <code>null</code> if not available
   */
  @Nullable
  public Shape getBoundaryShape() {
    // Runs every missing stage on demand; any MappingException thrown by a stage reaches the
    // caller.
    if (stage != Stage.Final) {
      advanceTo(Stage.Final, false);
    }
    // Null means no loop produced a polygon, for example when loops was empty.
    if (boundaries.isEmpty()) {
      return null;
    } else if (boundaries.size() == 1) {
      return boundaries.get(0);
    } else {
      // Several polygons are merged under the even-odd rule, so a polygon lying inside another
      // becomes a hole whatever its orientation.
      final GeneralShape result = GeometryTool.createGeneralShape(Winding.EvenOdd);
      boundaries.forEach(part -> result.append(part, false));
      return result;
    }
  }

  /**
   * Performs the mapping from 3D curves onto the 3D NURBS surface and returns the resulting parameter space outline
   * as {@link Shape} object.
   *
   * @return the outline as {@link Shape}
   * @throws MappingException on errors during mapping
   */
  @Nullable
  public Shape performMapping() throws MappingException {
    // Calls the stage methods directly in pipeline order. prepare asserts the Initial stage, so
    // this expects a fresh instance or one reset through advanceTo(Stage.Initial, true).
    prepare();
    expandSingularities();
    fixGaps();
    insertCrossings();
    cleanupLoops();
    prepareCrossings();
    handleNormalLoops();
    handleCrossingLoops();
    // Marked Final directly so that getBoundaryShape does not run any stage again.
    stage = Stage.Final;
    return getBoundaryShape();
  }

  /**
   * Gets the bounds calculated during the mapping.
   *
   * @return the bounds
   */
  @NotNull
  public Bounds2D getLoopBounds() {
    // possibly enlarge bounds
    if (knotVectorU.isUnbound() || knotVectorV.isUnbound()) {
      // Collects both corners of every singularity's parameter rectangle plus each mapped point's
      // marker point; singularity points report the singularity midpoint as their marker.
      final BoundingBox2D bounds = new BoundingBox2D();
      for (@NotNull final Singularity sing : singularities) {
        bounds.add(sing.getIntervalU().getStart(), sing.getIntervalV().getStart());
        bounds.add(sing.getIntervalU().getEnd(), sing.getIntervalV().getEnd());
      }
      for (final BasicLoop<MappedPointItem> loop : normalLoops) {
        for (final MappedPoint p : loop.view(MappedPointItem::getValue)) {
          bounds.add(p.getMarkerPoint());
        }
      }
      for (final BasicLoop<MappedPointItem> loop : crossingLoops) {
        for (final MappedPoint p : loop.view(MappedPointItem::getValue)) {
          bounds.add(p.getMarkerPoint());
        }
      }
      // When exactly one direction is bounded, its interval endpoints are added at the box centre,
      // so the result spans that whole interval. When both directions are unbounded, the box is
      // returned as collected.
      if (bounds.isValid()) {
        // extend final result by regular intervals
        final IPoint2D center = bounds.getCenter();
        if (!knotVectorU.isUnbound()) {
          bounds.add(intervalU.getStart(), center.getY());
          bounds.add(intervalU.getEnd(), center.getY());
        } else if (!knotVectorV.isUnbound()) {
          bounds.add(center.getX(), intervalV.getStart());
          bounds.add(center.getX(), intervalV.getEnd());
        }
        return bounds;
      }
    }
    // Fallback is the full knot-interval rectangle, the same as paramBounds.
    return new SimpleBounds2D(intervalU.getStart(), intervalV.getStart(), intervalU.getEnd(), intervalV.getEnd());
  }

  /**
   * Builds one polygon per closed walk. A walk starts at a leaving border point and follows loop
   * points until it meets an entering border point. It then jumps along the rectangle outline to
   * the next border point in walking order, which must be a leaving point, and continues in that
   * point's loop. It ends at the entering point that precedes the start in border order. Used
   * pairs are removed from borders, so the outer loop ends once all are consumed.
   */
  private void handleCrossingLoops() {
    assert stage.fulfills(Stage.CrossingsPrepared);
    if (crossingLoops.isEmpty()) {
      // nothing to do!
    } else {
      // Each iteration removes at least the first and the last item of borders, so the loop makes
      // progress on every pass.
      while (!borders.isEmpty()) {
        // The rotation makes a leaving point the first item; its cyclic predecessor, now the last
        // item, has to be the matching entering point.
        borders.rotateForwardUntilValue(p -> p.getBorderPointType() == BorderPointType.LeavingBorder);
        // now first point is leaving border
        final BorderPoint last = borders.last().getValue();
        if (last.getBorderPointType() != BorderPointType.EnteringBorder) {
          throw new MappingException("Border ordering is invalid!");
        }
        final BorderPoint first = borders.first().getValue();
        // remove the first point from borders list
        borders.first().remove();
        // now make shape
        final PolygonShape border = GeometryTool.createPolygon();
        // from normal loop part
        final MappedPointItem start = last.getAssociatedPointItem();
        // start with "first" and go to "last". Leave crossing loops by going to "associated" of "leaving" and reenter
        // by coming from "associated' of "entering" until "last" is reached.
        border.addVertex(first.getPoint());
        // Starts at the loop item following the leaving point, because the leaving point's own
        // position was added just above.
        MappedPointItem item = first.getAssociatedPointItem().getNext();
        // start is the loop item of the entering point that closes this walk; reaching it ends the
        // part that follows loops.
        while (item != start) {
          border.addVertex(item.getValue().getPoint());
          // A border point met while following a loop must be an entering point. The walk leaves
          // the loop there and resumes in whichever loop owns the next leaving point along the
          // outline.
          if (item.getValue().isBorder()) {
            final BorderPoint entering = item.getValue().asBorderPoint();
            if (entering.getBorderPointType() != BorderPointType.EnteringBorder) {
              throw new MappingException("Border mapping failed! Expecting entering border point, but got %s!", entering);
            }
            // The associated border item gives this point's place in walking order; its successor
            // is the leaving point to jump to.
            final Loop.Item<BorderPoint> enteringItem = entering.getAssociatedBorderItem();
            final Loop.Item<BorderPoint> leavingItem = enteringItem.getNext();
            if (leavingItem.getValue().getBorderPointType() != BorderPointType.LeavingBorder) {
              throw new MappingException("Border mapping failed! Expecting leaving border point, but got %s!", leavingItem.getValue());
            }
            // Both consumed border items are removed so that no later walk can start from them.
            enteringItem.remove();
            connectViaBounds(border, enteringItem.getValue(), leavingItem.getValue(), intervalU, intervalV);
            // Continues with the loop item after the leaving point, which may belong to a
            // different crossing loop.
            item = leavingItem.getValue().getAssociatedPointItem().getNext();
            leavingItem.remove(); // not needed anymore
            continue;
          }
          item = item.getNext();
        }
        // remove 'last' from borders list
        borders.last().remove();
        // connect pair via bounds
        connectViaBounds(border, last.getAssociatedPointItem().getValue().asBorderPoint(), first, intervalU, intervalV);
        // Simplification happens in normalized space, as described at simplifyBoundary.
        simplifyBoundary(border, knotVectorU.getParameterRange(), knotVectorV.getParameterRange());
        boundaries.add(border);
      }
    }
    stage = Stage.CrossingLoopsMapped;
  }

  /**
   * Appends the rectangle outline between two border points: the current point, the corner reached
   * at each change of border in walking direction, the last corner, and the next point. With ccw,
   * current on South and next on North: the South step repeats current's position, East adds the
   * corner (uEnd, vStart), and projecting onto North then gives (uEnd, vEnd) before next's point.
   */
  @SuppressWarnings("ConstantConditions")
  private void connectViaBounds(@NotNull PolygonShape border, @NotNull BorderPoint current, @NotNull BorderPoint next, @NotNull Interval intervalU, @NotNull Interval intervalV) {
    border.addVertex(current.getPoint());
    final Function<Border, Border> nextFunc = ccw ? Border::nextCCW : Border::nextCW;
    Border be = current.getBorder();
    Border en = next.border;
    // check in which dir we have to go!
    if (en == be) {
      // Both points lie on the same border and next comes before current in walking order. The
      // path must then go once around the whole rectangle, so walking starts at the following
      // border and stops when it returns to this one.
      if ((ccw ? be.comparatorCCW.compare(current.getPoint(), next.getPoint()) : be.comparatorCW.compare(current.getPoint(), next.getPoint()))>0) {
        be = nextFunc.apply(be);
      }
    }
    // Each step projects the previous vertex onto the current border, which lands on the corner
    // this border shares with the one before it.
    while (be != en) {
      // add all corners until the end border is reached
      border.addVertex(be.getPoint(border.getLastVertex2D(), intervalU, intervalV));
      be = nextFunc.apply(be);
    }
    // Projecting onto the end border gives the last corner before next's own point is appended.
    border.addVertex(en.getPoint(border.getLastVertex2D(), intervalU, intervalV));
    border.addVertex(next.getPoint());
  }

  /**
   * Turns each normal loop into one polygon of its 2D points. A singularity point is replaced by
   * the singularity's associated point for the preceding vertex. It adds nothing if that
   * predecessor is not a normal point.
   */
  private void handleNormalLoops() {
    assert this.stage.dependencyChain.containsRef(Stage.CleanedUp);
    if (normalLoops.isEmpty()) {
      // nothing to do
    } else {
      for (@NotNull final BasicLoop<MappedPointItem> loop : normalLoops) {
        final PolygonShape border = GeometryTool.createPolygon();
        for (final MappedPointItem item : loop) {
          final MappedPoint p = item.getValue();
          // Point types that carry their own UV position are copied into the polygon directly.
          switch (p.getMapType()) {
            case Normal:
            case Predefined:
            case Patched:
              border.addVertex(p.getPoint());
              break;
            case Singularity:
              final Singularity s = p.getSingularity();
              final MappedPoint before = item.getPrevious().getValue();
              // getPoint would throw on a singularity, so the neighbor decides where on the
              // singular parameter rectangle the polygon touches it.
              if (before.isNormal()) {
                border.addVertex(s.getAssociatedPoint(before.getPoint()));
              }
              break;
            default:
              // Border points do not reach here in stage order, because any loop still holding one
              // stays in crossingLoops after prepareCrossings.
              throw new InternalError("Algorithm failed!");
          }
        }
        simplifyBoundary(border, knotVectorU.getParameterRange(), knotVectorV.getParameterRange());
        boundaries.add(border);
      }
    }
    stage = Stage.NormalLoopsMapped;
  }

  /**
   * Scales to the unit square before simplifying, so the angle test treats U and V alike, then
   * scales back. With a U range of 10 and a V range of 1, a segment from (0, 0) to (10, 1) is
   * judged as running at 45 degrees.
   */
  private static void simplifyBoundary(@NotNull PolygonShape border, double rangeU, double rangeV) {
    border.transform(Transformation2D.createScaling(1 / rangeU, 1 / rangeV));
    border.simplify(COLLINEARITY_BOUNDARY);
    border.transform(Transformation2D.createScaling(rangeU, rangeV));
  }

  /**
   * Normal loops only lose duplicates and near-collinear points. Crossing loops first have
   * redundant singular and border runs thinned by prepareXingLoop, then get the same collinear
   * pass.
   */
  private void cleanupLoops() {
    assert stage == Stage.CrossingsInserted;
    // Same scaling as in simplifyBoundary, so collinearity is judged relative to each direction's
    // parameter range.
    final Transformation2D normalizing = Transformation2D.createScaling(1 / surface.getKnotVectorU().getParameterRange(), 1 / surface.getKnotVectorV().getParameterRange());
    if (!normalLoops.isEmpty()) {
      normalLoops.forEach(loop -> {
        cleanupLoop(loop);
        removeCollinear(loop, normalizing);
      });
    }
    if (!crossingLoops.isEmpty()) {
      crossingLoops.forEach(loop -> {
        prepareXingLoop(loop);
        removeCollinear(loop, normalizing);
      });
    }
    stage = Stage.CleanedUp;
  }

  /**
   * Returns the function that snaps sampled UV points onto the parameter rectangle. Without
   * periodic directions, degree-one directions pass through and the others are clamped into their
   * interval. A periodic direction is instead snapped exactly onto its start or end value when
   * within BORDER_SPAN_EPS times the adjacent span delta; the interval midpoint decides which end
   * is tested. With only U periodic, V is left untouched.
   */
  @NotNull
  @SuppressWarnings({"OverlyComplexAnonymousInnerClass", "BoundedWildcard"})
  private UnaryOperator<IPoint2D> getBorderAdjust() {
    final boolean pu = knotVectorU.isPeriodic();
    final boolean pv = knotVectorV.isPeriodic();
    if (!pu && !pv) {
      // no periodic direction
      final boolean lu = knotVectorU.getDegree() == 1;
      final boolean lv = knotVectorV.getDegree() == 1;
      if (lu) {
        if (lv) {
          return UnaryOperator.identity(); // both directions are linear --> positions are OK
        } else {
          return point -> point.with(Coordinate.Y, intervalV.restrict(point.getY()));
        }
      } else {
        if (lv) {
          return point -> point.with(Coordinate.X, intervalU.restrict(point.getX()));
        } else {
          // Both directions are clamped at once through paramBounds.restrict.
          return paramBounds::restrict; // both directions are non-linear
        }
      }
    } else {
      if (pu) {
        // periodic in U
        final DoubleIndexable usValues = knotVectorU.getValidKnotSpans().deltas();
        // The snap distances scale with the first span delta and with the delta returned by
        // gyt(-1); a first span of width 0.5 gives epsStart 5e-9.
        final double epsStart = usValues.get(0) * BORDER_SPAN_EPS;
        final double epsEnd = usValues.gyt(-1) * BORDER_SPAN_EPS;
        final double startU = knotVectorU.getMinParameterValue();
        final double endU = knotVectorU.getMaxParameterValue();
        final double halfU = knotVectorU.getParameterInterval().getMid();
        if (pv) {
          // periodic in V
          final DoubleIndexable vsValues = knotVectorV.getValidKnotSpans().deltas();
          final double startV = knotVectorV.getMinParameterValue();
          final double endV = knotVectorV.getMaxParameterValue();
          final double epsStartV = vsValues.get(0) * BORDER_SPAN_EPS;
          final double epsEndV = vsValues.gyt(-1) * BORDER_SPAN_EPS;
          final double halfV = knotVectorV.getParameterInterval().getMid();
          return point -> {
            final double u = point.getX();
            final double v = point.getY();
            // Only one end is tested: values below the midpoint against the start, others against
            // the end. For U in [0, 1] with epsStart 5e-9, a value of 3e-9 snaps to 0.
            if (u < halfU) {
              if (Math.abs(u - startU) <= epsStart) {
                point = IPoint2D.view(startU, point.getY());
              }
            } else if (Math.abs(endU - u) <= epsEnd) {
              point = IPoint2D.view(endU, point.getY());
            }
            if (v < halfV) {
              if (Math.abs(v - startV) <= epsStartV) {
                point = IPoint2D.view(point.getX(), startV);
              }
            } else if (Math.abs(endV - v) <= epsEndV) {
              point = IPoint2D.view(point.getX(), endV);
            }
            return point;
          };
        } else {
          // not periodic in V
          return point -> {
            final double u = point.getX();
            // The same one-sided snap as above, applied to U only.
            if (u < halfU) {
              if (Math.abs(u - startU) <= epsStart) {
                return IPoint2D.view(startU, point.getY());
              }
            } else if (Math.abs(endU - u) <= epsEnd) {
              return IPoint2D.view(endU, point.getY());
            }
            return point;
          };
        }
      } else {
        // periodic in V only
        final DoubleIndexable vsValues = knotVectorV.getValidKnotSpans().deltas();
        // Mirror of the U-only case for a surface periodic in V alone.
        final double startV = knotVectorV.getMinParameterValue();
        final double endV = knotVectorV.getMaxParameterValue();
        final double epsStartV = vsValues.get(0) * BORDER_SPAN_EPS;
        final double epsEndV = vsValues.gyt(-1) * BORDER_SPAN_EPS;
        final double halfV = knotVectorV.getParameterInterval().getMid();
        return point -> {
          final double v = point.getY();
          if (v < halfV) {
            if (Math.abs(v - startV) <= epsStartV) {
              return IPoint2D.view(point.getX(), startV);
            }
          } else if (Math.abs(endV - v) <= epsEndV) {
            return IPoint2D.view(point.getX(), endV);
          }
          return point;
        };
      }
    }
  }

  /**
   * Sampling parameters for a degree-one predefined curve: every valid knot span contributes its
   * start and its 25, 50 and 75 percent positions, and the final knot is appended once. Knots [0,
   * 1, 2] give 4·3 − 3 = 9 parameters: 0, 0.25, 0.5, 0.75, 1, 1.25, 1.5, 1.75 and 2.
   */
  @NotNull
  private static Iterable<ParametricLinePoint<IPoint2D>> getLinearParamFitPoints(@NotNull NurbsCurve<?, ?, ?, IPoint2D, IVector2D> predefinedMappedCurve) {
    // create 4 values for each knot span: the knots itself, 25%, 50%, and 75% values!
    assert predefinedMappedCurve.getDegree() == 1;
    final KnotVector knotVector = predefinedMappedCurve.getKnotVector();
    final Interval interval = predefinedMappedCurve.getParameterInterval();
    final double[] knots = knotVector.getValidKnotSpansBetween(interval.getStart(), interval.getEnd());
    final ControlPolygon controlPolygon = predefinedMappedCurve.getControlPolygon();
    // The size keeps the last index a multiple of four, so knots[ix + 1] is only read for spans
    // that have an end knot.
    final DoubleIndexable fitParams = DoubleIndexable.viewByIndex(knots.length * 4 - 3, i -> {
      final int ix = i / 4;
      switch (i % 4) {
        case 0: return knots[ix];
        case 1: return 0.75 * knots[ix] + 0.25 * knots[ix + 1];
        case 2: return 0.5 * (knots[ix] + knots[ix + 1]);
        case 3: return 0.25 * knots[ix] + 0.75 * knots[ix + 1];
        default: throw new RuntimeException("Should never come here!");
      }
    }).frozen();
    // Points are evaluated through the control polygon at the same parameters and paired with them
    // by index.
    final List<IPoint2D> fitPoints = controlPolygon.createFitPoints2D(knotVector, fitParams);
    return Indexable.viewByIndex(fitParams.size(), i -> ParametricLinePoint.view(fitParams.get(i), fitPoints.get(i)));
  }

  /**
   * Builds one BasicLoop of mapped points per input loop, curve by curve. Predefined UV curves are
   * sampled directly, and degenerate point curves become a single singularity point. Other curves
   * are sampled at test parameters, projected onto the surface and merged with projected
   * singularity hits. They are then refined by bisection until neighboring 3D points lie within
   * the spatial epsilon. Every loop goes into normalLoops; seam crossings are detected later.
   */
  private void prepare() {
    assert stage == Stage.Initial;
    final double spatialEps;
    if (spatialAccuracy.isAbsolute()) {
      spatialEps = spatialAccuracy.getEpsilon();
    } else {
      spatialEps = spatialAccuracy.getEpsilon(surface.getControlMeshBounds().getRadius());
    }
    // Surface projections run at one eighth of the spatial epsilon, so projection error stays well
    // inside the tolerance that distances are checked against.
    final Accuracy surfaceAccuracy = Accuracy.absolute(spatialEps * 0.125);

    // Built once and shared by both sampling paths below.
    final UnaryOperator<IPoint2D> borderAdjust = getBorderAdjust();

    final boolean simplePlanar = surface.isSimplePlanar();
    if (simplePlanar) {
      // no special handling for planar surfaces
    }

    // Loop index stamped on every point of the current loop; it is incremented once each loop is
    // finished.
    final Counter loopCounter = Counter.simple();
    for (final Countable<? extends MapCurveProvider> loop : loops) {
      final BasicLoop<MappedPointItem> mappedLoop = new BasicLoop<>();
      for (final MapCurveProvider curveDescr : loop) {
        if (usingPredefined) {
          final NurbsCurve predefinedMappedCurve = curveDescr.getPredefinedMappedCurve();
          if (predefinedMappedCurve != null) {
            // we have a predefined mapped curve!
            final Iterable<ParametricLinePoint<IPoint2D>> fitPoints;
            // Degree-one curves get evenly spaced samples per span; higher degrees use the curve's
            // own fit-point view with a relative accuracy of 0.001.
            if (predefinedMappedCurve.getDegree() == 1) {
              fitPoints = getLinearParamFitPoints(predefinedMappedCurve);
            } else {
              fitPoints = predefinedMappedCurve.viewParamFitPoints2D(CurveFitAlgorithm.Hybrid,
                                                                     new FitAccuracy(Accuracy.relative(0.001), FitAccuracy.DEFAULT_KNOT_ACCURACY));
            }
            //noinspection LambdaUnfriendlyMethodOverload
            fitPoints.forEach(fitPoint -> mappedLoop.add((loop1, prev, next) -> {
              // The add callback receives the loop and the neighboring items. The UV point is
              // snapped first, its 3D point is evaluated on the surface, and the stored UV is
              // mapped into the periodic range.
              final IPoint2D borderPoint = borderAdjust.apply(fitPoint.getPoint());
              return new MappedPointItem(
                      new PredefinedPoint(
                              loopCounter.getValue(), curveDescr.getCurveIndex(), curveDescr,
                              fitPoint.getParam(), surface.calcPoint3D(borderPoint),
                              geometry.mapToRange(borderPoint)
                      ),
                      loop1, prev, next
              );
            }));
            // Predefined curves bypass projection entirely.
            continue;
          }
        }
        // Without a usable predefined curve, the original 3D curve is projected onto the surface.
        final ParametricCurve<?, ?, ?, IPoint3D, IVector3D> bc = curveDescr.getOriginalCurve();
        if (bc.isPoint()) {
          if (singularities.isEmpty()) {
            throw new MappingException("Trying to map point, but have no singularity!");
          }
          // A point curve is represented by its start parameter only.
          final double box = bc.getParameterInterval().getStart();
          final IPoint3D p3d = bc.calcPoint3D(box);
          // check whether we can find a singularity for it
          Singularity box1 = null;
          // Searches for the nearest singularity within spatialEps. boxDist shrinks to each
          // accepted distance, so a later candidate is taken only if it is at least as close.
          double boxDist = spatialEps;
          for (@NotNull final Singularity sing : singularities) {
            final double dist = sing.getPoint().distanceTo(p3d);
            if (dist <= boxDist) {
              boxDist = dist;
              box1 = sing;
            }
          }
          if (box1 == null) {
            throw new MappingException("Trying to map point, but no singularity is near enough!");
          } else {
            final Singularity sing1 = box1;
            final Border border;
            // A pole gets the border on the side of its singular interval: a U pole below the U
            // midpoint lies on West, otherwise on East; V poles use South and North in the same
            // way.
            switch (sing1.getType()) {
              case UPole:
                assert sing1.getIntervalU().isSingular();
                if (sing1.getIntervalU().getStart() < intervalU.getMid()) {
                  border = Border.West;
                } else {
                  border = Border.East;
                }
                break;
              case VPole:
                assert sing1.getIntervalV().isSingular();
                if (sing1.getIntervalV().getStart() < intervalV.getMid()) {
                  border = Border.South;
                } else {
                  border = Border.North;
                }
                break;
              case UIntersection:
              case VIntersection:
                // Intersection singularities carry no border; SingularityPoint.getBorder throws
                // for them.
                border = null;
                break;
              default:
                throw new MappingException("Unhandled singularity type: %s!", sing1.getType());
            }
            //noinspection LambdaUnfriendlyMethodOverload
            mappedLoop.add((loop1, prev, nextt) -> new MappedPointItem(new SingularityPoint(
                    loopCounter.getValue(), curveDescr.getCurveIndex(), bc, box, p3d, sing1, border
            ), loop1, prev, nextt));
          }
        } else {
          // Points are keyed by curve parameter in a sorted map, so singularity hits and regular
          // samples are appended in curve order.
          final double sqr = MathUtil.square(spatialEps);
          final TreeMap<Double, MappedPoint> points = new TreeMap<>();
          // check whether we should explicitly map singularities
          if (!singularities.isEmpty()) {
            for (@NotNull final Singularity sing : singularities) {
              final ParametricCurve.ProjectionInfo proj = bc.project(sing.getPoint());
              // A singularity counts as lying on the curve when the curve's closest point is
              // within spatialEps, measured with the same offset-aware distance used for
              // projections.
              if (squaredDistanceFunction.distSquared(sing.getPoint(), (IPoint3D) proj.getPosition()) <= sqr) {
                // we are near the singularity
                final Border border;
                switch (sing.getType()) {
                  case UPole:
                    assert sing.getIntervalU().isSingular();
                    if (sing.getIntervalU().getStart() < intervalU.getMid()) {
                      border = Border.West;
                    } else {
                      border = Border.East;
                    }
                    break;
                  case VPole:
                    assert sing.getIntervalV().isSingular();
                    if (sing.getIntervalV().getStart() < intervalV.getMid()) {
                      border = Border.South;
                    } else {
                      border = Border.North;
                    }
                    break;
                  default:
                    throw new MappingException("Non-pole singularities are not handled yet: %s!", sing);
                }
                // The singularity point takes the projected curve parameter and the singularity's
                // own 3D point.
                points.put(
                        proj.getU(),
                        new SingularityPoint(
                                loopCounter.getValue(), curveDescr.getCurveIndex(), bc, proj.getU(), sing.getPoint(), sing, border
                        )
                );
              }
            }
          }
          // Decides further down whether refinement runs between singularities or over the whole
          // curve.
          final boolean singularitiesMapped = !points.isEmpty();
          // find reasonable starting points
          final int maxSamples = Math.max(
                  bc.getSegmentComplexity(),
                  Math.max(surface.getDegreeU(), surface.getDegreeV())
          );
          // Sample parameters over the curve's segment boundaries, with 2 * maxSamples as the
          // count argument; complexity 3 with surface degrees 2 and 3 gives 6.
          final DoubleIndexable boxes = ParametricCurve.createTestParams(bc.getSegmentBoundaries(), 2 * maxSamples);
          // Smallest gap between neighboring sample parameters; one millionth of it is the
          // tolerance for treating a sample as coinciding with a singularity key.
          final double minBox = boxes.deltas().foldLeft(Double.MAX_VALUE, Math::min);
          assert minBox < Double.MAX_VALUE;
          // for comparing parameters
          final double paramEps = minBox * 0.000001;
          // map
          final DoubleIndexable usValues = knotVectorU.getValidKnotSpans();
          final double startU = usValues.firstValue();
          final double endU = usValues.lastValue();
          final double beforeEndU = usValues.gyt(-2);
          final double epsStart = (usValues.get(1) - startU) * BORDER_SPAN_EPS;
          final double epsEnd = (endU - beforeEndU) * BORDER_SPAN_EPS;
          final DoubleIndexable vsValues = knotVectorV.getValidKnotSpans();
          final double startV = vsValues.firstValue();
          final double endV = vsValues.lastValue();
          final double beforeEndV = vsValues.gyt(-2);
          final double epsStartV = (vsValues.get(1) - startV) * BORDER_SPAN_EPS;
          final double epsEndV = (endV - beforeEndV) * BORDER_SPAN_EPS;
          // Bundles accuracy, the distance limit and the border snapping data for
          // insertPointsBetween.
          final MappingParams params = new MappingParams(surfaceAccuracy, sqr, startU, endU, epsStart, epsEnd, startV, endV, epsStartV, epsEndV);
          for (final double p : boxes) {
            // A sample that coincides with a singularity parameter is dropped, so the singularity
            // point stays the only entry at that position.
            if (hasKeyNear(points, p, paramEps)) continue; // singularity is at this location!
            final IPoint3D curvePoint = bc.calcPoint3D(p);
            // map the point
            final NurbsSurface.ProjectionInfo projection = surface.project(surface.findStartInfo(curvePoint), surfaceAccuracy, 0.001, squaredDistanceFunction);
            // The squared distance comes from squaredDistanceFunction, so with an offset it
            // measures the deviation from the offset distance, not from the surface.
            if (projection.distanceSquared > sqr) {
              throw new MappingException("Curve too far from surface: %s > %s!", projection.distanceSquared, sqr);
            }
            // opportunistically adjust intermediate point to borders
            final IPoint2D pointUV = borderAdjust.apply(IPoint2D.view(
                    mapToBorder(startU, endU, epsStart, epsEnd, projection.getU()),
                    mapToBorder(startV, endV, epsStartV, epsEndV, projection.getV())
            ));
            points.put(p, new NormalPoint(
                    loopCounter.getValue(), curveDescr.getCurveIndex(),
                    bc, p, surface.calcPoint3D(pointUV), pointUV
            ));
          }
          // Remembers the loop's current last item. The loop is cyclic, so that item's successor
          // after appending is the first point of this curve. For a loop's first curve there is no
          // such item, and the loop's first item is used instead.
          final MappedPointItem fisx = mappedLoop.getLastItemOrNull();
          points.values().forEach(mp -> mappedLoop.add((fis, lis, next) -> new MappedPointItem(mp, fis, lis, next)));
          final MappedPointItem firstItem = (fisx!=null) ? fisx.getNext() : mappedLoop.getFirstItem();
          // improve parameter space resolution
          if (singularitiesMapped) {
            // The search starts at this curve's first point; the assert expects the hit to belong
            // to this curve.
            final MappedPointItem startSingularity = firstItem.findNext(mp -> mp.getValue().isSingularity());
            assert startSingularity != null && startSingularity.getValue().getCurve() == bc;
            // loop.size() counts curves in the input loop. A single curve is refined piecewise
            // between consecutive singularities until the walk returns to the starting
            // singularity.
            if (loop.size() == 1) {
              // only one curve in this loop: refine all parts between singularities
              MappedPointItem startSingularityControl = startSingularity;
              MappedPointItem endSingularity;
              // Each pass refines from the first regular point after one singularity up to the
              // point before the next singularity. The true flags include the singular neighbors
              // on both sides.
              do {
                final MappedPointItem firstNormalItem = startSingularityControl.findNext(mp -> !mp.getValue().isSingularity());
                if (firstNormalItem == null) {
                  throw new MappingException("Cannot handle loop which only contains singularities!");
                }
                endSingularity = firstNormalItem.findNext(mp -> mp.getValue().isSingularity());
                assert endSingularity != null;
                improveAccuracyFromTo(firstNormalItem, endSingularity.getPrevious(), params, true, true);
                startSingularityControl = endSingularity;
              } while (endSingularity != startSingularity);
            } else {
              // multiple curves in this loop
              if (firstItem != startSingularity) {
                // With several curves, the points before the first singularity are refined too,
                // starting at this curve's first point, which has no singular predecessor.
                improveAccuracyFromTo(firstItem, startSingularity.getPrevious(), params, false, true);
              }
              // This curve's points were appended last, so the loop's last item ends the search
              // for this curve.
              final MappedPointItem lastItem = mappedLoop.getLastItem();
              MappedPointItem singularityStart = firstItem.findNext(mp -> !mp.getValue().isSingularity());
              if (singularityStart == null || singularityStart.getValue().getCurve() != bc) {
                throw new MappingException("Cannot handle loop which only contains singularities");
              } else {
                // find segments to preprocess
                MappedPointItem endSingularity;
                do {
                  // A segment ends at the next singularity or at the curve's last point; only a
                  // singularity extends refinement into the following neighbor.
                  endSingularity = singularityStart.findNext(mp -> mp == lastItem || mp.getValue().isSingularity());
                  assert endSingularity != null;
                  if (endSingularity.getValue().isSingularity()) {
                    improveAccuracyFromTo(singularityStart, endSingularity.getPrevious(), params, true, true);
                  } else {
                    improveAccuracyFromTo(singularityStart, endSingularity, params, true, false);
                  }
                  singularityStart = endSingularity.findNext(mp -> mp == lastItem || !mp.getValue().isSingularity());
                  assert singularityStart != null;
                } while (endSingularity != lastItem);
              }
            }
          } else {
            // Loop contains only regular points or border crossings. This corresponds to a full circle, ellipse, or similar.
            assert points.size() >= 3;
            // Without singularities, the whole run from the curve's first to its last point is
            // refined.
            improveAccuracyFromTo(firstItem, mappedLoop.getLastItem(), params, false, false);
          }
        }
      }
      // Consecutive duplicates, for example from border snapping, are merged before the loop is
      // stored.
      cleanupLoop(mappedLoop);
      normalLoops.add(mappedLoop);
      loopCounter.add1();
    }
    stage = Stage.Prepared;
  }

  /**
   * Bridges gaps between the end of each curve's run and the start of the next one in every normal
   * loop, by moving endpoints or inserting patch points.
   */
  private void fixGaps() {
    assert stage == Stage.SingularitiesRemoved;
    // Each bridge consumes one index and the counter moves down, so patches get -1, -2 and so on
    // in creation order.
    patchCurveIndex = -1; // will be decremented for each patch

    for (BasicLoop<MappedPointItem> loop : normalLoops) {
      fixGaps(loop);
    }

    stage = Stage.GapsFixed;
  }

  /**
   * Maps both coordinates through the knot vectors' normalizeParameter and returns the same
   * instance when neither changes.
   */
  @NotNull
  private IPoint2D normalize(@NotNull final IPoint2D p) {
    final double u = p.getX();
    final double v = p.getY();
    final double un = knotVectorU.normalizeParameter(u);
    final double vn = knotVectorV.normalizeParameter(v);
    if (un == u && vn == v) {
      return p;
    } else {
      return IPoint2D.view(un, vn);
    }
  }

  /**
   * For each curve start, compares the previous run's last point with this run's first point,
   * using the period-aware delta. On a gap, the previous run's extended last segment is
   * intersected with this run's extended first segment. A meeting point inside a segment moves
   * that endpoint onto both the 3D curve and the surface. One lying at most a segment length
   * beyond an end becomes an extra bridge vertex. Any remaining distance is closed by a patch
   * curve.
   */
  private void fixGaps(@NotNull final BasicLoop<MappedPointItem> loop) {
    final List<MappedPointItem> curveStarts = findCurveStarts(loop);
    // Fewer than two runs leave no pair of runs to compare.
    if (curveStarts == null || curveStarts.size() <= 1) {
      return;
    }
    for (final MappedPointItem myStart : curveStarts) {
      // The item before a run start is the last point of the preceding run.
      final MappedPointItem myEnd = myStart.getPrevious();
      MappedPoint start = myEnd.getValue();
      MappedPoint end = myStart.getValue();
      // delta reduces differences modulo the periods, so points differing only by a full period
      // count as joined.
      if (!geometry.delta(start.getPoint(), end.getPoint()).isZero()) {
        // we have a gap!
        final MappedPoint entry = myEnd.getPrevious().getValue();
        final MappedPoint exit = myStart.getNext().getValue();
        IPoint2D p0 = start.getPoint();
        final IPoint2D p0a = entry.getPoint();
        IPoint2D p1a = end.getPoint();
        final IPoint2D p1 = exit.getPoint();
        // calc intersection point including extension of lines
        final LineSegment2D s0 = new LineSegment2D(p0a, geometry.mapToBeNear(p0, p0a));
        final LineSegment2D s1 = new LineSegment2D(p1a, geometry.mapToBeNear(p1, p1a));
        // p runs along the previous run's last segment, from p0a at 0 to p0 at 1. q runs along
        // this run's first segment, from p1a at 0 to p1 at 1.
        final GeometryMath.PQ pq = geometry.intersect(p0a, p0, p1a, p1);
        @Nullable final IPoint2D ex0;
        @Nullable final IPoint2D ex1;
        if (pq != null) {
          @Nullable final IPoint2D g0;
          @Nullable IPoint2D g1;
          // we have intersection point, now adjust last point of my or next curve
          if (pq.p >= 0 && pq.p <= 1) {
            // The meeting point lies on the previous run's last segment. It is pulled back to the
            // 3D curve, projected onto the surface, and replaces that run's last point, which then
            // becomes the bridge start.
            final IPoint2D p = s0.calcPoint(pq.p);
            final MappedPointItem item = myStart.getPrevious();
            final MappedPoint od = item.getValue();
            // The round trip through 3D keeps the replacement on both the original curve and the
            // surface; mapToBeNear and normalize place its UV next to the segment and inside the
            // range.
            final ParametricCurve.ProjectionInfo info = od.getCurve().project(surface.calcPoint3D(p), spatialAccuracy);
            assert info != null;
            final NurbsSurface.ProjectionInfo proj = surface.project((IPoint3D) info.getPosition());
            final IPoint2D pc2 = normalize(geometry.mapToBeNear(p, proj.getParameterPosition()));
            final MappedPoint fixOd = new NormalPoint(od.getLoopIndex(), od.getCurveIndex(), od.getCurve(), info.getU(), proj.getPosition(), pc2);
            item.exchangeValue(fixOd);
            p0 = pc2;
            start = fixOd;
            g0 = null;
          } else if (pq.p > 1 && pq.p <= 2) {
            // moving p by just a bit is enough to fix gap!
            g0 = normalize(s0.calcPoint(pq.p));
          } else {
            g0 = null;
          }
          // The same replacement is made for this run's first point when the meeting point lies on
          // its first segment.
          if (pq.q >= 0 && pq.q <= 1) {
            final IPoint2D p = s1.calcPoint(pq.q);
            final MappedPointItem item = myStart;
            final MappedPoint os = myStart.getValue();
            final ParametricCurve.ProjectionInfo info = os.getCurve().project(surface.calcPoint3D(p), spatialAccuracy);
            assert info != null;
            final NurbsSurface.ProjectionInfo proj = surface.project((IPoint3D) info.getPosition(), spatialAccuracy, 0.001);
            final IPoint2D pc2 = normalize(geometry.mapToBeNear(p, proj.getParameterPosition()));
            final MappedPoint fixOs = new NormalPoint(os.getLoopIndex(), os.getCurveIndex(), os.getCurve(), info.getU(), proj.getPosition(), pc2);
            item.exchangeValue(fixOs);
            p1a = pc2;
            end = fixOs;
            g1 = null;
          } else if (pq.q < 0 && pq.q >= -1) {
            g1 = normalize(s1.calcPoint(pq.q));
            // check if g1 == g0
            if (g0 != null
                    && Math.abs(g0.getX() - g1.getX()) < NO_GAP_ACCURACY.getEpsilon(knotVectorU.getParameterRange())
                    && Math.abs(g0.getY() - g1.getY()) < NO_GAP_ACCURACY.getEpsilon(knotVectorV.getParameterRange())
                    ) {
              // both points at same position --> g1 is not needed!
              g1 = null;
            }
          } else {
            g1 = null;
          }
          ex0 = g0;
          ex1 = g1;
        } else {
          ex0 = null;
          ex1 = null;
        }
        // Bridge vertices in order: the previous run's end, the optional extension points, then
        // this run's start, skipping any vertex whose delta to its predecessor is zero.
        @NotNull final IPoint2D[] bridge = new IPoint2D[4];
        int nc = 0;
        // Without extensions, and with endpoints equal modulo the period, the runs meet across a
        // periodic border and need no patch.
        if (ex0 == null && ex1 == null && geometry.delta(p0, p1a).isZero()) {
          // no bridge needed: connection just crosses a "periodic" border
          continue;
        }
        bridge[nc++] = p0;
        if (ex0 != null && !geometry.delta(bridge[nc - 1], ex0).isZero()) bridge[nc++] = normalize(ex0);
        if (ex1 != null && !geometry.delta(bridge[nc - 1], ex1).isZero()) bridge[nc++] = normalize(ex1);
        if (!geometry.delta(bridge[nc - 1], p1a).isZero()) bridge[nc++] = p1a;
        final ParametricCurve<?, ?, ?, IPoint2D, IVector2D> bridgeCurve;
        // A single distinct vertex ends processing of this loop; two vertices make a line and more
        // make a polyline.
        switch (nc) {
          case 1: return;
          case 2: bridgeCurve = ParametricCurve.createLine2D(bridge[0], bridge[1]); break;
          default:
            final PolylineShape pl = ParametricCurve.createPolyline2D(Countable.viewArray(bridge, 0, nc), false);
            // The polyline may report fewer vertices than supplied, so nc is recomputed from it.
            nc = pl.getNumberVertices() - 1;
            bridgeCurve = pl;
        }
        // The patch curve lifted to 3D through surface.paramCurve supplies the space points of
        // both patch points.
        if (nc > 1) {
          final ParametricCurve<?, ?, ?, IPoint3D, IVector3D> cp = surface.paramCurve(bridgeCurve);
          // Both patch points go before myStart, so the patch sits between the previous run's end
          // and this run's start; the end point uses parameter nc - 1.
          final PatchPoint patchStart = new PatchPoint(start.getLoopIndex(), patchCurveIndex, cp, bridgeCurve, 0, p0);
          myStart.insertBefore((loop1, p, n) -> new MappedPointItem(patchStart, loop1, p, n));
          final int endi = nc - 1;
          final PatchPoint patchEnd = new PatchPoint(end.getLoopIndex(), patchCurveIndex, cp, bridgeCurve, endi, p1a);
          myStart.insertBefore((loop1, p, n) -> new MappedPointItem(patchEnd, loop1, p, n));
          // Both patch points share the current index, then the counter moves down for the next
          // bridge.
          patchCurveIndex--;
        }
      }
    }
  }

  /**
   * A run start is an item whose predecessor comes from a different curve object. If every point
   * belongs to one curve, the first point whose curve parameter is lower than its predecessor's is
   * used instead, e.g. 0.1 following 6.2 on a closed curve. Returns null when neither exists,
   * which includes an empty loop.
   */
  @Nullable
  private static List<MappedPointItem> findCurveStarts(@NotNull final BasicLoop<MappedPointItem> loop) {
    final List<MappedPointItem> result = new LinkedList<>();
    for (MappedPointItem item : loop) {
      if (item.getPrevious().getValue().getCurve() != item.getValue().getCurve()) {
        // we have a new run!
        result.add(item);
      }
    }
    if (result.isEmpty()) {
      // special case: all points come from the same curve.
      // Look for the first place where the curve parameter decreases.
      for (MappedPointItem item : loop) {
        // Only the first decrease is taken, giving exactly one run start.
        if (item.getPrevious().getValue().uCurve > item.getValue().uCurve) {
          // we have a new run!
          result.add(item);
          break;
        }
      }
      if (result.isEmpty()) {
        // no gap at all
        return null;
      }
    }
    return result;
  }

  /**
   * Decides whether the stretch from item to last needs refinement and delegates to
   * insertPointsBetween. A stretch whose consecutive triples are all collinear in UV is skipped. A
   * single point is refined only when it borders a singularity. The flags widen the range by one
   * item on either side, so the segments to neighboring singularity points are bisected too.
   */
  private void improveAccuracyFromTo(@NotNull MappedPointItem item, @NotNull MappedPointItem last,
                                     @NotNull MappingParams params, boolean firstComesAfterSingularity, boolean lastComesFromSingularity) {
    // check whether we can skip out processing
    boolean needInsert = true;

    if (item == last) {
      // special case: just singular part of loop!
      needInsert = firstComesAfterSingularity || lastComesFromSingularity;
    } else {
      MappedPointItem pi0 = item;
      MappedPointItem pi1 = pi0.getNext();
      // With exactly two points there is no triple to test, so refinement stays requested.
      if (pi1 != last) {
        // more than two points: skip only if all are collinear
        for (;;) {
          MappedPointItem pi2 = pi1.getNext();
          if (!isCollinear(pi0.getValue().getPoint(), pi1.getValue().getPoint(), pi2.getValue().getPoint())) {
            break; // three consecutive points which are not collinear --> we need to improve accuracy!
          }
          if (pi2 == last) {
            // last element is also collinear --> no need for additional processing
            needInsert = false;
            break;
          } else {
            pi0 = pi1;
            pi1 = pi2;
          }
        }
      }
    }
    if (needInsert) {
      insertPointsBetween(
              firstComesAfterSingularity ? item.getPrevious() : item,
              lastComesFromSingularity ? last.getNext() : last,
              params
      );
    }
  }

  /**
   * Bisects each neighbor pair from item up to until in curve parameter. The curve point at the
   * middle parameter is projected onto the surface, snapped to the borders and inserted, and both
   * halves are processed recursively. A pair stops splitting once its 3D points lie within the
   * spatial epsilon or its parameter gap is at most 1e-8 of the curve's extent. Projections
   * farther than params.maxDistSquared throw MappingException.
   */
  private void insertPointsBetween(@NotNull MappedPointItem item,
                                   @NotNull MappedPointItem until,
                                   @NotNull MappingParams params) {
    final ParametricCurve<?, ?, ?, IPoint3D, IVector3D> curve = item.getValue().getCurve();
    // Ranges that end on a point of another curve are not refined.
    if (until.getValue().getCurve() != curve) {
      return; // cannot handle this case! ==> probably just a singularity in this curve!
    }
    final Interval interval = curve.getParameterInterval();
    final double curveLength = interval.getExtent();
    // For periodic curves, a parameter jump of more than half the extent is read as passing the
    // curve's seam; non-periodic curves never wrap here.
    final double curveHalf = curve.isPeriodic() ? curveLength*0.5 : Double.MAX_VALUE;
    final double start = interval.getMid();
    final double epsCurve = curveLength * 1.e-8;
    MappedPointItem pi = item;
    do {
      MappedPointItem next = pi.getNext();
      MappedPoint mp0 = pi.getValue();
      MappedPoint mp1 = next.getValue();
      // p0 holds the next point's parameter and p1 the current one's, so the test p0 - p1 >
      // epsCurve refines only pairs whose parameter increases.
      double p0 = mp1.getCurveParam();
      double p1 = mp0.getCurveParam();
      // Wrap example with extent 6.28 and midpoint 3.14: current 6.0 and next 0.2 differ by 5.8,
      // and next lies below the midpoint, so p1 becomes 6.0 − 6.28 = −0.28 and the curve is
      // evaluated at −0.04.
      if (Math.abs(p1 - p0) > curveHalf) {
        // use wrap around
        if (p0 < start) {
          p1 -= curveLength;
        } else {
          p1 += curveLength;
        }
      }
      final IPoint3D sp1 = mp0.getSpacePoint();
      final IPoint3D sp2 = mp1.getSpacePoint();
      if (sp1.squaredDistanceTo(sp2) > spatialEpsSquared && p0 - p1 > epsCurve) {
        double px = 0.5 * (p1 + p0);
        final ParametricCurve<?, ?, ?, IPoint3D, IVector3D> c = mp0.getCurve();
        // insert new point
        final IPoint3D p3d = c.calcPoint3D(px);
        // Each new point is projected afresh from a start estimate, at params.accuracy.
        final NurbsSurface.ProjectionInfo proj = surface.project(surface.findStartInfo(p3d), params.accuracy, 0.001, squaredDistanceFunction);
        if (proj.distanceSquared > params.maxDistSquared) {
          throw new MappingException("Curve too far from surface: %s > %s!", proj.distanceSquared, params.maxDistSquared);
        }
        // opportunistically adjust intermediate point to borders
        final double px2 = proj.getU();
        final double py2 = proj.getV();
        final double pu = mapToBorder(params.minBorderU, params.maxBorderU, params.minEpsU, params.maxEpsU, px2);
        final double pv = mapToBorder(params.minBorderV, params.maxBorderV, params.minEpsV, params.maxEpsV, py2);
        // The new point carries the projection target as its 3D point and the snapped UV
        // coordinates.
        MappedPointItem newItem = pi.insertAfter((loop, p, n) -> new MappedPointItem(new NormalPoint(mp0.getLoopIndex(), mp0.getCurveIndex(), c,
                px, proj.target, pu, pv), loop, p, n));
        // Recursion covers both halves; the outer loop then resumes at next, past all inserted
        // items.
        insertPointsBetween(pi, newItem, params);
        insertPointsBetween(newItem, next, params);
      }
      pi = next;
    } while (pi != until);
  }

  /**
   * A triple is collinear if its UV points pass the angle test directly. On periodic directions it
   * can also pass after p0 and p2 are moved by one period towards p1 when they lie more than half
   * a period from it. For U in [0, 1] with p0.x = 0.95 and p1.x = 0.02, p0.x becomes −0.05 before
   * the retest.
   */
  private boolean isCollinear(@NotNull IPoint2D p0, @NotNull IPoint2D p1, @NotNull IPoint2D p2) {
    // check whether we are collinear
    if (GeometryMath.isCollinear(p0, p1, p2, COLLINEARITY_BOUNDARY)) return true;
    // better adjust borders to be in same "direction"
    boolean changed = false;
    if (knotVectorU.isPeriodic()) {
      final double halfU = 0.5 * intervalU.getExtent();
      if (Math.abs(p1.getX() - p0.getX()) > halfU) {
        if (p1.getX() < intervalU.getMid()) {
          p0 = IPoint2D.view(p0.getX() - intervalU.getExtent(), p0.getY());
        } else {
          p0 = IPoint2D.view(p0.getX() + intervalU.getExtent(), p0.getY());
        }
        changed = true;
      }
      if (Math.abs(p1.getX() - p2.getX()) > halfU) {
        if (p1.getX() < intervalU.getMid()) {
          p2 = IPoint2D.view(p2.getX() - intervalU.getExtent(), p2.getY());
        } else {
          p2 = IPoint2D.view(p2.getX() + intervalU.getExtent(), p2.getY());
        }
        changed = true;
      }
    }
    if (knotVectorV.isPeriodic()) {
      final double halfV = 0.5 * intervalV.getExtent();
      if (Math.abs(p1.getY() - p0.getY()) > halfV) {
        if (p1.getY() < intervalV.getMid()) {
          p0 = IPoint2D.view(p0.getX(), p0.getY() - intervalV.getExtent());
        } else {
          p0 = IPoint2D.view(p0.getX(), p0.getY() + intervalV.getExtent());
        }
        changed = true;
      }
      if (Math.abs(p1.getY() - p2.getY()) > halfV) {
        if (p1.getY() < intervalV.getMid()) {
          p2 = IPoint2D.view(p2.getX(), p2.getY() - intervalV.getExtent());
        } else {
          p2 = IPoint2D.view(p2.getX(), p2.getY() + intervalV.getExtent());
        }
        changed = true;
      }
    }
    // Without any shift, the first failed test is final.
    if (changed) {
      return GeometryMath.isCollinear(p0, p1, p2, COLLINEARITY_BOUNDARY);
    } else {
      return false;
    }
  }

  /**
   * Runs seam detection on each normal loop and moves loops that received crossing points into
   * crossingLoops. Removing through the iterator keeps the traversal valid while the list changes.
   */
  private void insertCrossings() {
    assert stage == Stage.GapsFixed;
    final Iterator<BasicLoop<MappedPointItem>> normalLoopIt = normalLoops.iterator();
    while (normalLoopIt.hasNext()) {
      final BasicLoop<MappedPointItem> loop = normalLoopIt.next();
      if (insertCrossings(loop)) {
        normalLoopIt.remove();
        crossingLoops.add(loop);
      }
    }
    stage = Stage.CrossingsInserted;
  }

  /**
   * Gives each crossing loop a final border pass and returns loops left without in/out border
   * points to normalLoops. The remaining border points are loaded into the borders loop, sorted in
   * walking order.
   */
  private void prepareCrossings() {
    assert stage == Stage.CleanedUp;
    if (crossingLoops.isEmpty()) {
      // nothing to do!
    } else {
      // remove points on border from loops
      final List<BorderPoint> inOutPoints = new LinkedList<>();
      final Iterator<BasicLoop<MappedPointItem>> crossingLoopIt = crossingLoops.iterator();
      while (crossingLoopIt.hasNext()) {
        final BasicLoop<MappedPointItem> loop = crossingLoopIt.next();
        removeOnBorderPoints(loop);
        // see if we can re-add this loop to normalLoops
        boolean convert = true;
        // Every BorderPoint reports isBorderInOut, so any remaining border point keeps the loop
        // among the crossing loops.
        for (MappedPointItem item : loop) {
          if (item.getValue().isBorderInOut()) {
            inOutPoints.add(item.getValue().asBorderPoint());
            convert = false;
          }
        }
        if (convert) {
          normalLoops.add(loop);
          crossingLoopIt.remove();
        }
      }
      // put the entry and leaving points into borders collection
      inOutPoints.sort(ccw ? Comparator.naturalOrder() : Comparator.reverseOrder());
      // Each point remembers its borders item, so handleCrossingLoops can jump from a loop point
      // to its position along the outline.
      inOutPoints.forEach(p -> p.associatedBorderItem = borders.add(p));
    }
    stage = Stage.CrossingsPrepared;
  }

  private void removeOnBorderPoints(@NotNull final BasicLoop<MappedPointItem> loop) {
    MappedPointItem item = loop.findFirst(bp -> bp.getValue().isBorder() && !bp.getValue().isBorderInOut());
    while (item != null) {
      final MappedPointItem enteringItem = item.findPrevious(neighbor -> !neighbor.getValue().isBorderInOut());
      if (enteringItem != null && enteringItem.getValue().isBorder() && enteringItem.getValue().asBorderPoint().getBorderPointType() == BorderPointType.EnteringBorder) {
        item = enteringItem;
      } else if (loop.findFirst(bp -> !bp.getValue().isBorder() || bp.getValue().isBorderInOut()) != null) {
        throw new MappingException("Cannot find entering border point for %s!", item);
      }
      MappedPointItem current = item;
      final MappedPointItem next = item.getNext();
      while (next.getValue().isBorder() && next.getValue().getBorderPointType() != BorderPointType.EnteringBorder) {
        if (next.getValue().getBorder() == current.getValue().getBorder() || next.getValue().asBorderPoint().isCorner() || current.getValue().asBorderPoint().isCorner()) {
          // we have been on same border --> convert this point into normal point
          final BorderPoint enter = current.getValue().asBorderPoint();
          current.exchangeValue(new NormalPoint(enter.getLoopIndex(), enter.getCurveIndex(), enter.getCurve(), enter.getCurveParam(), enter.getSpacePoint(), enter.getPoint()));
          if (next.getValue().getBorderPointType() == BorderPointType.LeavingBorder) {
            next.exchangeValue(new NormalPoint(enter, next.getValue().getPoint()));
          } else {
            next.exchangeValue(new BorderPoint(
                    enter, next.getValue().getPoint(), knotVectorU, knotVectorV, enter.crossingType, enter.borderPointType)
            );
          }
        }
        current = next;
      }
    }
    // Visits each entering border point once, starting at the first one found. Its successor must
    // be a leaving point, or MappingException is thrown. A pair lying on one border becomes
    // ordinary points, collapsing to a single normal point when both share one position.
    final MappedPointItem firstEntering = loop.findFirst(bp -> bp.getValue().isBorder() && bp.getValue().getBorderPointType() == BorderPointType.EnteringBorder);
    MappedPointItem itemx = firstEntering;
    while (itemx != null) {
      MappedPointItem next = itemx.getNext();
      // check that next point is a border point!
      if (!next.getValue().isBorder()) {
        throw new MappingException("Algorithm failure: Entering border point is not followed by further border point, but %s!", next.getValue());
      }
      if (next.getValue().getBorderPointType() != BorderPointType.LeavingBorder) {
        throw new MappingException("Algorithm failure: Entering border point is not followed by leaving border point, but %s!", next.getValue());
      }
      // check for line on same border
      if (itemx.getValue().getBorder() == next.getValue().getBorder())  {
        // A pair on a single border does not pass through the seam, so it needs no outline jump
        // later.
        final IPoint2D p0 = itemx.getValue().getPoint();
        final IPoint2D p1 = next.getValue().getPoint();
        // we have a line on same border
        if (p0.equals(p1)) {
          // it has length 0 --> keep a single normal point
          itemx.exchangeValue(new NormalPoint(next.getValue(), p0));
          // The leaving item is dropped, and the search for the next entering point starts after
          // it.
          next.remove();
          next = next.getNext();
        } else {
          // itemx and next are on same border --> turn both into normal points
          itemx.exchangeValue(new NormalPoint(itemx.getValue(), p0));
          next.exchangeValue(new NormalPoint(itemx.getValue(), p1));
        }
      }
      // The identity check against firstEntering ends the walk even after that item's value has
      // been replaced by a normal point.
      itemx = next.findNext(neighbor -> neighbor == firstEntering || neighbor.getValue().isBorder() && neighbor.getValue().getBorderPointType() == BorderPointType.EnteringBorder);
      if (itemx == firstEntering) break;
    }
    // Merges duplicates that the conversions above may have produced.
    cleanupLoop(loop);
  }

  /**
   * Gets the current mapping stage.
   * @return the stage
   */
  @NotNull
  public Stage getStage() {
    return stage;
  }

  /**
   * Gets the underlying surface.
   * @return the surface
   */
  @NotNull
  public BasicNurbsSurface<P, MP, D> getSurface() {
    return surface;
  }

  /**
   * Gets the loops to be mapped.
   * @return the loops
   */
  @NotNull
  public Countable<? extends Countable<? extends MapCurveProvider>> getLoops() {
    return loops;
  }

  /**
   * Gets the offset.
   * @return the offset
   */
  public double getOffset() {
    return offset;
  }

  /**
   * Gets the ccw flag.
   * @return {@code true} if ccw is asserted for outer trimming loop
   */
  public boolean isCCW() {
    return ccw;
  }

  /**
   * Gets the spatial (i.e. 3D) accuracy.
   * @return the spatial accuracy ({@link Accuracy#isAbsolute()} will always be <code>true</code> for this accuracy.
   */
  @NotNull
  public Accuracy getSpatialAccuracy() {
    return spatialAccuracy;
  }

  /**
   * Checks whether predefined mapping curves are used.
   * @return <code>true</code> if predefined mapping curves are used
   */
  public boolean isUsingPredefined() {
    return usingPredefined;
  }

  /**
   * Returns normal loops as a countable.
   * @return the normal loops
   */
  @NotNull
  public Countable<BasicLoop<MappedPointItem>> getNormalLoops() {
    // A live view; later stages change its contents.
    return Countable.viewCollection(normalLoops);
  }

  /**
   * Returns crossing loops as a countable.
   * @return the crossing loops
   */
  @NotNull
  public Countable<BasicLoop<MappedPointItem>> getCrossingLoops() {
    return Countable.viewCollection(crossingLoops);
  }

  /**
   * Gets the border points.
   * @return the border points
   */
  @NotNull
  public Countable<BorderPoint> getBorderPoints() {
    // Live values of borders. handleCrossingLoops removes items as it uses them, so this is empty
    // once that stage has completed.
    return borders.values();
  }

  /**
   * Returns the partial boundaries for input loops.
   * @return the partial boundaries
   */
  @NotNull
  public Countable<PolygonShape> getBoundaries() {
    return Countable.viewCollection(boundaries);
  }

  private static void cleanupLoop(@NotNull final BasicLoop<MappedPointItem> loop) {
    loop.removeSuccessiveDuplicates();
  }

  /**
   * Splits a cyclic loop into runs of consecutive items with equal MapType, returned as (first
   * item, length) pairs. It first walks backwards from the first item to a type change, so no run
   * is cut at the loop start. Types N N S N N, starting at the first N, give (S, 1) and then (N,
   * 4), which covers the last two and the first two items.
   */
  @NotNull
  private static List<OrderedPair<MappedPointItem, Integer>> sequences(@NotNull final BasicLoop<MappedPointItem> loop) {
    final List<OrderedPair<MappedPointItem, Integer>> result;
    MappedPointItem item0 = loop.getFirstItem();
    MappedPoint p = item0.getValue();
    final MapType mt = p.getMapType();
    // first, rotate to change mapType
    MappedPointItem item = item0.getPrevious();
    while (item!=item0 && item.getValue().getMapType()==mt) {
      item = item.getPrevious();
    }
    // All items share one type, giving a single run that covers the whole loop.
    if (item == item0) {
      result = Collections.singletonList(OrderedPair.create(item0, loop.size()));
    } else {
      result = new ArrayList<>();
      item0 = item;
      int len = 1;
      MappedPointItem start = item0;
      MapType st = start.getValue().getMapType();
      item = item0.getNext();
      while (item != item0) {
        MapType mt2 = item.getValue().getMapType();
        if (mt2 == st) {
          len++;
        } else {
          result.add(OrderedPair.create(start, len));
          st = mt2;
          start = item;
          len = 1;
        }
        item = item.getNext();
      }
      result.add(OrderedPair.create(start, len));
    }
    return result;
  }

  /**
   * Thins runs of more than two points. In Normal runs, an interior point is removed when the turn
   * from the last kept point through it to the next point, measured in normalized UV, is within
   * the collinearity angle. In Singularity runs, a point is removed when the following point holds
   * the same singularity. The first and last item of each run are kept, so the start items of
   * later runs stay valid. Other point types are left alone.
   */
  private static void removeCollinear(@NotNull final BasicLoop<MappedPointItem> loop, @NotNull final Transformation2D normalizing) {
    // Loops of three or fewer points are left unchanged.
    if (loop.size()<=3) return;
    final double maxPhi = COLLINEARITY_BOUNDARY.radians();
    final List<OrderedPair<MappedPointItem, Integer>> sequences = sequences(loop);
    for (OrderedPair<MappedPointItem, Integer> seq : sequences) {
      // Runs of one or two points have no interior point to remove.
      if (seq.second > 2) {
        switch (seq.first.getValue().getMapType()) {
          case Normal:
            MappedPointItem start = seq.first;
            MappedPointItem end = start.advanced(seq.second-1);
            IPoint2D p0 = normalizing.mult(start.getValue().getPoint());
            MappedPointItem p = start.getNext();
            IPoint2D p1 = normalizing.mult(p.getValue().getPoint());
            while (p != end) {
              MappedPointItem n = p.getNext();
              final IPoint2D p2 = normalizing.mult(n.getValue().getPoint());
              final IVector2D side1 = p1.minus(p0);
              final IVector2D side2 = p2.minus(p1);
              final Angle phi = IVector2D.angleBetween(side1, side2);
              // A null angle, such as from a zero-length side, also counts as redundant.
              if (phi == null || phi.radians() <= maxPhi) {
                // p1 is "redundant"
                p.remove();
              } else {
                // p0 only advances to kept points, so successive removals are measured from the
                // last surviving vertex.
                p0 = p1;
              }
              p1 = p2;
              p = n;
            }
            break;
          case Singularity:
            start = seq.first;
            end = start.advanced(seq.second-1);
            p = start.getNext();
            while (p != end) {
              MappedPointItem n = p.getNext();
              // Neighbors holding the same singularity collapse onto the later one; the run's last
              // item is never removed.
              if (n.getValue().getSingularity() == p.getValue().getSingularity()) p.remove();
              p = n;
            }
            break;
        }
      }
    }
    // For a loop made of a single Normal run, the first point was never an interior point above,
    // so it is tested here against its cyclic neighbors, on unscaled UV coordinates.
    if (sequences.size() == 1 && sequences.get(0).second > 3) {
      // full loop: the first point may also be redundant
      final MappedPointItem item = sequences.get(0).first;
      if (item.getValue().getMapType() == MapType.Normal) {
        final IPoint2D a0 = item.getValue().getPoint();
        final IPoint2D a1 = item.getPrevious().getValue().getPoint();
        final IPoint2D a2 = item.getNext().getValue().getPoint();
        final IVector2D side1 = a0.minus(a1);
        final IVector2D side2 = a2.minus(a0);
        final Angle phiFirst = IVector2D.angleBetween(side1, side2);
        if (phiFirst == null || phiFirst.radians() <= maxPhi) {
          item.remove();
        }
      }
    }
  }

  /**
   * Merges duplicates, then visits every item once and lets simplifyNonNormal thin singular and
   * border runs. The walk ends when it reaches the item returned for the first position.
   */
  private static void prepareXingLoop(@NotNull final BasicLoop<MappedPointItem> loop) {
    cleanupLoop(loop);
    if (loop.size() < 2) return;
    MappedPointItem item = loop.getFirstItem();
    item = simplifyNonNormal(item);
    MappedPointItem next = item.getNext();
    while (next != item) {
      final MappedPointItem n = next;
      next = simplifyNonNormal(n).getNext();
    }
  }

  /**
   * Singularity items repeatedly drop neighbors equal to them. A border item between two border
   * points with the same crossing type is removed, and the check moves on to the following item.
   * Returns the item from which the caller continues.
   */
  @NotNull
  private static MappedPointItem simplifyNonNormal(@NotNull MappedPointItem item) {
    // check the point
    MappedPoint mp = item.getValue();
    //noinspection EnumSwitchStatementWhichMissesCases
    switch (mp.getMapType()) {
      // simplifySingularity returns true after each removal, so this repeats until no equal
      // neighbor is left.
      case Singularity:
        while (simplifySingularity(item, mp));
        break;
      // Each removal hands back the following item, which is then checked in turn; the last item
      // checked is returned.
      case Border:
        MappedPointItem nextItem;
        while ((nextItem = simplifyCrossing(item, mp)) != null) {
          item = nextItem;
        }
        break;
    }
    return item;
  }

  /**
   * Removes a neighboring item if it holds the same singularity point.
   * @param item the current item
   * @param mp the mapped point (<code>item.getValue() == mp</code>)
   * @return {@code true} if an item has been removed
   */
  @SuppressWarnings("FeatureEnvy")
  private static boolean simplifySingularity(@NotNull final MappedPointItem item, @NotNull final MappedPoint mp) {
    final BasicLoop<MappedPointItem> loop = item.getLoop();
    assert loop != null;
    if (loop.size() < 2) {
      // too few points to simplify
      return false;
    }
    final MappedPointItem previous = item.getPrevious();
    // SingularityPoint.equals looks only at the singularity, so neighbors from other curves at the
    // same pole match as well.
    if (previous.getValue().equals(mp)) {
      // previous is the same singularity --> just removing it should be ok!
      previous.remove();
      return true;
    } else {
      final MappedPointItem next = item.getNext();
      if (next.getValue().equals(mp)) {
        // next is the same singularity
        item.remove();
        return true;
      }
    }
    return false;
  }

  /**
   * Checks whether a border crossing point may be removed.
   * This is the case if both the previous and the next point are border points with the same crossing type.
   * @param item the current item
   * @param mp the border point (<code>item.getValue() == mp</code>)
   * @return the next item if this item has been removed, or {@code null}
   */
  @SuppressWarnings("FeatureEnvy")
  @Nullable
  private static MappedPointItem simplifyCrossing(@NotNull final MappedPointItem item, @NotNull final MappedPoint mp) {
    final BasicLoop<MappedPointItem> loop = item.getLoop();
    assert loop != null;
    if (loop.size() < 3) {
      // too few points to simplify
      return null;
    }
    final EnumBitMask<CrossingType> ct = mp.getCrossingType();
    final MappedPoint pp = item.getPrevious().getValue();
    final MappedPointItem nextItem = item.getNext();
    final MappedPoint np = nextItem.getValue();
    // The crossing masks must be equal, not merely overlapping; non-border neighbors never
    // qualify.
    final boolean samePrevCT = pp.isBorder() && pp.getCrossingType().equals(ct);
    final boolean sameNextCT = np.isBorder() && np.getCrossingType().equals(ct);
    if (samePrevCT && sameNextCT) {
      // we can just remove this item --> next will handle it!
      item.remove();
      return nextItem;
    } else {
      return null;
    }
  }

  /**
   * Looks at the nearest keys on both sides of p in the sorted map; with a key of 0.5, p =
   * 0.5000004 and eps 1e-6, the floor key matches.
   */
  private static boolean hasKeyNear(@NotNull final TreeMap<Double, MappedPoint> points, final double p, final double eps) {
    final Double ksp = p;
    return isNear(points.floorKey(ksp), p, eps) || isNear(points.ceilingKey(ksp), p, eps);
  }

  /**
   * A missing neighbor key counts as not near.
   */
  private static boolean isNear(@Nullable final Double k0, final double p, final double eps) {
    return k0 != null && Math.abs(p - k0) <= eps;
  }

  /**
   * Dispatches seam detection by periodic direction and reports whether crossing points were
   * inserted. With both directions periodic, U and V are processed in turn, and the
   * non-short-circuit or makes sure the V pass also runs.
   */
  private boolean insertCrossings(@NotNull final BasicLoop<MappedPointItem> source) {
    if (source.isEmpty()) return false;
    if (knotVectorU.isPeriodic()) {
      if (knotVectorV.isPeriodic()) {
        // we need to pay attention to corners of the rectangle!
        final double halfU = 0.5 * knotVectorU.getParameterRange();
        final double halfV = 0.5 * knotVectorV.getParameterRange();
        // Chooses the border for a step that starts on a U seam. If V also jumps by half its range
        // or more, the step is read in reverse. If p0's V value already lies on a V border, null
        // leaves the corner to the V pass.
        boolean result = insertCrossings(source, knotVectorU, CrossingType.U, (p0, p1, ccw) -> {
          // check whether need to make a corner first!
          final double deltaY = Math.abs(p1.getY() - p0.getY());
          if (deltaY >= halfV) {
            if (isOnBorder(knotVectorV, p0.getY()) && isOnBorder(knotVectorV, p0.getY())) {
              return null; // should be a corner --> let's handle this as part of the V-part
            }
            return CrossingType.U.getBorderFromTo(p1, p0, ccw);
          } else {
            return CrossingType.U.getBorderFromTo(p0, p1, ccw);
          }
        });
        //noinspection NonShortCircuitBooleanExpression
        return result | insertCrossings(source, knotVectorV, CrossingType.V, (p0, p1, ccw) -> {
          // check whether need to make a corner first!
          final double deltaX = Math.abs(p1.getX() - p0.getX());
          // The V pass mirrors the U logic with the coordinates swapped.
          if (deltaX >= halfU) {
            if (isOnBorder(knotVectorU, p0.getX()) && isOnBorder(knotVectorU, p0.getX())) {
              return null; // should be a corner --> let's handle this as part of the U-part
            }
            return CrossingType.V.getBorderFromTo(p1, p0, ccw);
          } else {
            return CrossingType.V.getBorderFromTo(p0, p1, ccw);
          }
        });
      } else {
        // just check for U-border
        return insertCrossings(source, knotVectorU, CrossingType.U, CrossingType.U::getBorderFromTo);
      }
    } else {
      if (knotVectorV.isPeriodic()) {
        // just check V-border
        return insertCrossings(source, knotVectorV, CrossingType.V, CrossingType.V::getBorderFromTo);
      } else {
        // no crossings are possible
        return false;
      }
    }
  }

  /**
   * Expands all singularities in the given surface.
   */
  void expandSingularities() {
    // With singularities present, expands each singularity point in the normal loops into ordinary
    // points. A surface periodic in both directions is rejected if any singularity rectangle
    // overlaps the bounds of the mapped points. Otherwise each loop is handled with its periodic
    // direction, if any, as crossing information.
    if (!singularities.isEmpty()) {
      // collect the bounds of all normal loop points
      final BoundingBox2D normalBounds = new BoundingBox2D();
      // Marker points stand in for singularities, which have no plain UV point.
      for (BasicLoop<MappedPointItem> normalLoop : normalLoops) {
        for (MappedPointItem mpi : normalLoop) {
          normalBounds.add(mpi.mappedPoint.getMarkerPoint());
        }
      }
      // With one periodic direction, it is passed along so that seam neighbors of poles can be
      // moved onto the adjacent borders.
      if (knotVectorU.isPeriodic()) {
        if (knotVectorV.isPeriodic()) {
          // both periodic: check singularities and throw error if we have overlapping singularities!
          for (Singularity s : singularities) {
            if (s.getIntervalBounds().overlaps(normalBounds)) {
              throw new MappingException("Cannot handle overlapping singularity on 2-direction periodic surface yet!");
            }
          }
        } else {
          // periodic in U-direction
          for (BasicLoop<MappedPointItem> normalLoop : normalLoops) {
            expandSingularities(normalLoop, normalBounds, knotVectorU, CrossingType.U);
          }
        }
      } else {
        if (knotVectorV.isPeriodic()) {
          // periodic in V-direction
          for (BasicLoop<MappedPointItem> normalLoop : normalLoops) {
            expandSingularities(normalLoop, normalBounds, knotVectorV, CrossingType.V);
          }
        } else {
          // no periodic borders
          for (BasicLoop<MappedPointItem> normalLoop : normalLoops) {
            expandSingularities(normalLoop, normalBounds, null, null);
          }
        }
      }
    }
    stage = Stage.SingularitiesRemoved;
  }

  /**
   * Handles two cases. If any singularity is not a pole, a loop holding only a singularity on the
   * lower or upper bound of the mapped points is spread into five normal points along that border;
   * other touching or inner cases throw. Otherwise each pole point is replaced by the pole's
   * associated points for its two neighbors. Outline corners and midpoints that avoid the seam are
   * added when a periodic crossing direction exists.
   */
  private void expandSingularities(@NotNull BasicLoop<MappedPointItem> loop,
                                   @NotNull final Bounds2D normalBounds,
                                   @Nullable KnotVector crossingKnotVector,
                                   @Nullable CrossingType crossingType) {
    assert ((crossingKnotVector==null) == (crossingType == null));
    if (singularities.stream().anyMatch(s -> !s.getType().isPole())) {
      assert crossingType != null;
      // non-pole singularities
      // curve may pass over a singularity and touch it. In this case we have a point on a border
      final Coordinate otherCoord = crossingType.getOtherCoordinate();
      // check whether there is a border vertex touching a singularity
      final double min = normalBounds.getMinimalCorner().get(otherCoord);
      final double max = normalBounds.getMaximalCorner().get(otherCoord);
      boolean singularitiesWithinBounds = false;
      // Scans for singularity points; the first one found on the lower or upper bound in the other
      // coordinate decides the border b.
      for (MappedPointItem item : loop) {
        final MappedPoint mp = item.mappedPoint;
        if (mp.isSingularity()) {
          final IPoint2D p = mp.getMarkerPoint();
          //noinspection FloatingPointEquality
          final Border b;
          // Exact comparison works because the bounds were built from these same marker points.
          if (p.get(otherCoord) == min) {
            //noinspection SuspiciousGetterSetter
            b = crossingType.getOther().getLowerBorder();
          } else if (p.get(otherCoord) == max) {
            //noinspection SuspiciousGetterSetter
            b = crossingType.getOther().getUpperBorder();
          } else {
            singularitiesWithinBounds = true;
            continue;
          }
          // we have a singularity touching a border!
          if (loop.size() == 1) {
            // add four additional points to the loop
            final Border bn = b.previous(ccw);
            // The five points run from the projection onto the border before b to the projection
            // onto the border after b, at 0, 25, 50, 75 and 100 percent.
            final Border bp = b.next(ccw);
            final Point2D p0 = bn.getPoint(p, knotVectorU, knotVectorV);
            final Point2D p1 = bp.getPoint(p, knotVectorU, knotVectorV);
            item.insertBefore((loop1, prev, next) -> new MappedPointItem(new NormalPoint(
                    mp, p0
            ), loop1, prev, next));
            item.insertBefore((loop1, prev, next) -> new MappedPointItem(new NormalPoint(
                    mp, IPoint2D.parametric(p0, p1, 0.25)
            ), loop1, prev, next));
            item.insertBefore((loop1, prev, next) -> new MappedPointItem(new NormalPoint(
                    mp, IPoint2D.parametric(p0, p1, 0.5)
            ), loop1, prev, next));
            item.insertBefore((loop1, prev, next) -> new MappedPointItem(new NormalPoint(
                    mp, IPoint2D.parametric(p0, p1, 0.75)
            ), loop1, prev, next));
            // convert this item to a normal point at final location
            item.exchangeValue(new NormalPoint(mp, p1));
          } else {
            throw new MappingException("Not yet handled: curves touching singularities!");
          }
          // Only the first singularity touching a border is handled per loop.
          return;
        }
      }
      // no singularity found to be a problem!
      if (singularitiesWithinBounds) {
        // Singularities strictly inside the bounds, with none on a border, are not supported.
        throw new MappingException("Not yet handled: curves crossing singularities!");
      }
    } else {
      // Each pole point is processed in turn; both of its neighbors must be ordinary points.
      MappedPointItem item = loop.findFirst(mp -> mp.getValue().isSingularity());
      while (item != null) {
        final MappedPointItem prevItem = item.getPrevious();
        final MappedPointItem nextItem = item.getNext();
        final MappedPoint currentPoint = item.getValue();
        final Singularity sing = currentPoint.getSingularity();
        final Border crossingBorder = borderFor(sing);
        final MappedPoint prevPoint = prevItem.getValue();
        final MappedPoint nextPoint = nextItem.getValue();
        if (prevPoint.isSingularity()) {
          throw new MappingException("Previous point must not be a singularity: %s!", prevPoint);
        }
        if (nextPoint.isSingularity()) {
          throw new MappingException("Next point must not be a singularity: %s!", nextPoint);
        }
        // neighbors on the crossing border are moved to the neighboring borders
        final IPoint2D p0;
        final IPoint2D p1;
        // On a periodic crossing direction, a neighbor lying on the seam is moved onto the border
        // adjacent to the pole's border: the one before it for the predecessor and the one after
        // it for the successor. The pole must lie across the crossing direction.
        if (crossingType != null) {
          final Coordinate coord = crossingType.getCoordinate();
          if (isOnBorder(crossingKnotVector, prevPoint.getPoint().get(coord))) {
            // step back along crossingBorder from current point
            if (crossingBorder.crossingType == crossingType) throw new MappingException("Algorithm error: expected perpendicular singularity!");
            // The predecessor keeps its other coordinate and is replaced only if its position
            // actually changes.
            p0 = crossingBorder.previous(ccw).getPoint(prevPoint.getPoint(), knotVectorU, knotVectorV);
            if (!p0.equals(prevPoint.getPoint())) {
              prevItem.exchangeValue(new NormalPoint(prevPoint, p0));
            }
          } else {
            assert prevPoint.isNormal();
            p0 = prevPoint.getPoint();
          }
          if (isOnBorder(crossingKnotVector, nextPoint.getPoint().get(coord))) {
            // step along crossingBorder from next point
            if (crossingBorder.crossingType == crossingType) throw new MappingException("Algorithm error: expected perpendicular singularity!");
            // Mirror of the predecessor case: the successor is moved onto the border after the
            // pole's border.
            p1 = crossingBorder.next(ccw).getPoint(nextPoint.getPoint(), knotVectorU, knotVectorV);
            if (!p1.equals(nextPoint.getPoint())) {
              nextItem.exchangeValue(new NormalPoint(nextPoint, p1));
            }
          } else {
            assert nextPoint.isNormal();
            p1 = nextPoint.getPoint();
          }
        } else {
          assert prevPoint.isNormal();
          p0 = prevPoint.getPoint();
          assert nextPoint.isNormal();
          p1 = nextPoint.getPoint();
        }
        // q0 and q1 are where the pole rectangle is met when arriving from p0 and when leaving
        // towards p1. q0 is inserted before the item unless it equals p0.
        final IPoint2D q0 = sing.getAssociatedPoint(p0);
        if (!q0.equals(p0)) {
          item.insertBefore((loop12, prv, next) -> new MappedPointItem(new NormalPoint(currentPoint, q0), loop12, prv, next));
        }
        IPoint2D q1 = sing.getAssociatedPoint(p1);
        // The singularity item itself becomes the exit point q1, so no singularity point remains
        // at this position.
        item.exchangeValue(new NormalPoint(currentPoint, q1));
        if (crossingType != null) {
          final Coordinate coord = crossingType.getCoordinate();
          MappedPointItem nextSearchStart = item;
          // If q0 comes after q1 along the pole's border in walking order, q0 projected onto the
          // following border and q1 projected onto the preceding border are inserted between them,
          // each only when it differs from its source.
          if (crossingBorder.compare(q0, q1, this.ccw)>0) {
            final IPoint2D q11 = crossingBorder.next(ccw).getPoint(q0, knotVectorU, knotVectorV);
            if (!q11.equals(q0)) {
              nextSearchStart = item.insertBefore((loop12, prv, next) -> new MappedPointItem(new NormalPoint(currentPoint, q11), loop12, prv, next));
            } else {
              nextSearchStart = item.getPrevious();
            }
            final IPoint2D q12 = crossingBorder.previous(ccw).getPoint(q1, knotVectorU, knotVectorV);
            if (!q12.equals(q1)) {
              item.insertBefore((loop12, prv, next) -> new MappedPointItem(new NormalPoint(currentPoint, q12), loop12, prv, next));
            }
          }
          // make sure we add points when going from one border to the opposite one
          final double halfInterval = 0.5 * crossingKnotVector.getParameterRange();
          // Between the two neighbors, every step that jumps by half the crossing range or more
          // gets its midpoint inserted. With range [0, 1], a step from 0.1 to 0.9 gains 0.5, so
          // insertCrossings later sees two steps of 0.4 instead of a seam crossing. The step
          // starting at nextSearchStart is left as it is.
          MappedPointItem pointItem = prevItem;
          while (pointItem != nextItem) {
            if (pointItem != nextSearchStart) {
              final IPoint2D pq0 = pointItem.getValue().getPoint();
              final IPoint2D pq1 = pointItem.getNext().getValue().getPoint();
              if (Math.abs(pq0.get(coord) - pq1.get(coord)) >= halfInterval) {
                // crossing is >= half crossing direction interval --> cut curve!
                pointItem.insertAfter((loop12, prv, next) -> new MappedPointItem(new NormalPoint(currentPoint, IPoint2D.mid(pq0, pq1)
                ), loop12, prv, next));
              }
            }
            pointItem = pointItem.getNext();
          }
        }
        // Each processed item now holds a normal point, so the search eventually finds no
        // singularity and the loop ends.
        item = item.getNext().findNext(mp -> mp.getValue().isSingularity());
      }
    }
  }

  private void correctOnBorder() {
    if (knotVectorU.isPeriodic()) {
    }
  }

  private void correctOnBorder(@NotNull KnotVector knotVector, @NotNull CrossingType crossingType) {
    assert knotVector.isPeriodic();
    Coordinate coord = crossingType.coordinate;
    for (BasicLoop<MappedPointItem> loop : normalLoops) {
      List<MappedPointItem> starts = findCurveStarts(loop);
      if (starts == null) {
        starts = Collections.singletonList(loop.getFirstItem());
      }
      MappedPointItem previousOfRun = starts.get(starts.size() - 1);
      for (MappedPointItem runStart : starts) {
        LinkedList<MappedPointItem> onCorrect = new LinkedList<>();
        MappedPointItem lastItem = null;
        MappedPoint lastPoint = null;
        boolean lastWasOnBorder = false;
        for (MappedPointItem item : loop) {
          final MappedPoint p = item.getValue();
          if (lastItem != null) {
            final boolean onBorder = isOnBorder(knotVectorV, p.getMarkerPoint().get(coord));
            if (onBorder) {
              onCorrect.add(item);
              if (lastWasOnBorder) {
                final Border border = crossingType.getBorderFromTo(lastPoint.getMarkerPoint(), p.getMarkerPoint(), this.ccw);
                if (border == null) {
                  lastWasOnBorder = true;
                  lastItem = item;
                  lastPoint = p;
                  continue;
                }
                // all on correct need to be "snapped"!
                while (!onCorrect.isEmpty()) {
                  MappedPointItem fix = onCorrect.removeFirst();
                  final MappedPoint mp = fix.getValue();
                  // snap it!
                  final IPoint2D fp = mp.getMarkerPoint();
                  final Point2D snapped = border.getPoint(fp, knotVectorU, knotVectorV);
                  if (!fp.equals(snapped)) {
                    fix.exchangeValue(new NormalPoint(mp, snapped));
                  }
                }
              }
            } else {
              onCorrect.clear(); // not on correct border
            }
            lastWasOnBorder = onBorder;
          }
          lastItem = item;
          lastPoint = p;
        }
      }
    }
    int a = 0;
    int c = Integer.MAX_VALUE;
  }

  /**
   * Inserts border crossing points wherever a loop passes a periodic seam in the crossing type's
   * coordinate. A step crosses when that coordinate changes by half the period or more. A root
   * search on the curve parameter finds the seam position. An EnteringBorder point on the previous
   * point's side and a LeavingBorder point on the other side are then inserted. Returns true when
   * at least one pair was inserted.
   */
  private boolean insertCrossings(@NotNull final BasicLoop<MappedPointItem> source, @NotNull KnotVector knotVector,
                                  @NotNull CrossingType crossingType, @NotNull Function3<Border, IPoint2D, IPoint2D, Boolean> crossingBorders) {
    assert knotVector.isPeriodic();
    assert source.size() > 1;

    Coordinate coord = crossingType.coordinate;
    Coordinate otherCoord = crossingType.getOtherCoordinate();

    // The walk starts at a regular point off the seam whose predecessor is also off the seam or
    // singular, so the first step examined starts on a definite side.
    MappedPointItem start = source.findFirst(mp ->
            !mp.getValue().isSingularity() && !isOnBorder(knotVector, mp.getValue().getPoint().get(coord))
            && (mp.getPrevious().getValue().isSingularity() || !isOnBorder(knotVector, mp.getPrevious().getValue().getPoint().get(coord)))
    );
    // Every candidate lies on the seam. Steps that run along a border of this crossing type snap
    // their points onto that border; no crossing points are added, so the result is false.
    if (start == null) {
      // all points are on the border:
      // points which are linked over -- but not via -- the crossing border are snapped to it
      MappedPointItem last = null;
      // other is the knot vector of the remaining direction; if it is periodic, steps jumping by
      // more than half its range are read in reverse.
      KnotVector other = crossingType.select(this.knotVectorV, this.knotVectorU);
      final boolean pdic = other.isPeriodic();
      final double halfPeriod = pdic ? 0.5*other.getParameterRange() : Double.MAX_VALUE;
      for (MappedPointItem current : source) {
        final IPoint2D p0 = current.getValue().getPoint();
        final IPoint2D p1 = current.getNext().getValue().getPoint();
        final Border crossedBorder;
        if (pdic && Math.abs(p0.get(otherCoord) - p1.get(otherCoord)) > halfPeriod) {
          crossedBorder = crossingType.getBorderFromTo(p1, p0, ccw);
        } else {
          crossedBorder = crossingType.getBorderFromTo(p0, p1, ccw);
        }
        // Points at the same position along the lower border give no border; they become the start
        // of the next snapping range.
        if (crossedBorder == null) {
          last = current;
          continue;
        }
        // we have crossing at border
        final MappedPointItem stop = current.advanced(2);
        // Snaps from the last item without a border, or from current when there is none yet, up to
        // and including current's successor.
        MappedPointItem pi = Types.notNull(last, current);
        while (pi != stop) {
          final IPoint2D p = pi.getValue().getPoint();
          final Point2D corner = crossedBorder.getPoint(p, knotVectorU, knotVectorV);
          if (!corner.equals(pi.getValue().getPoint())) {
            final MappedPoint value = pi.getValue();
            // Points on a perpendicular border stay border points, now at the corner; others
            // become normal points at the projected position.
            if (value.isBorder() && value.getBorder().isPerpendicular(crossedBorder)) {
              BorderPoint vb = value.asBorderPoint();
              pi.exchangeValue(new BorderPoint(vb, corner, knotVectorU, knotVectorV, vb.crossingType, vb.borderPointType));
            } else {
              pi.exchangeValue(new NormalPoint(pi.getValue(), corner));
            }
          }
          pi = pi.getNext();
        }
      }
      return false;
    }

    final MappedPointItem finish = start;
    boolean hadCrossing = false;

    final double period = knotVector.getParameterRange();
    final double halfPeriod = 0.5*period;
    final double minBorder = knotVector.getMinParameterValue();
    final double maxBorder = knotVector.getMaxParameterValue();
    final double mid = knotVector.getParameterInterval().getMid();

    // finish marks where the single pass around the loop ends; firstRun lets the body run once
    // before that check applies.
    boolean firstRun = true;
    while (start != finish || firstRun) {
      firstRun = false;
      final MappedPointItem next = start.getNext();
      final MappedPoint startPoint = start.getValue();
      if (startPoint.isSingularity()) {
        throw new MappingException("Expecting only normal or crossing points, but got %s!", startPoint);
      }
      final MappedPointItem previous = start.getPrevious();
      // A border point right after another border point is already an inserted pair, so the step
      // is skipped.
      if (startPoint.isBorder() && previous.getValue().isBorder()) {
        // cannot cross two borders at same time
        start = next;
        continue;
      }
      final MappedPoint prevPoint = previous.getValue();
      final IPoint2D source0 = prevPoint.getPoint();
      final double start0 = source0.get(coord);
      final IPoint2D source1 = startPoint.getPoint();
      final double end0 = source1.get(coord);
      final double deltaDef = Math.abs(end0 - start0);
      // Example in [0, 1]: previous u = 0.9 and current u = 0.1 give deltaDef 0.8, so the step
      // crosses the seam with a wrapped length delta of 0.2.
      if (deltaDef >= halfPeriod) {
        final double delta = period - deltaDef;
        // A current point already on the seam, or a zero wrapped length, needs no new pair; those
        // cases are handled in the branches below.
        if (!isOnBorder(knotVector, end0) && delta != 0) {
          // we need to insert a crossing!
          hadCrossing = true;
          // put point at border
          final double start1 = source0.get(otherCoord);
          final double end1 = source1.get(otherCoord);
          // The other coordinate at the seam is interpolated linearly. With previous (0.9, 0.2),
          // current (0.1, 0.4) and delta 0.2, the previous point lies 0.1 from its nearest border,
          // giving 0.2 + 0.5 · 0.2 = 0.3.
          final double end1c = distToNearestBorder(knotVector, start0) / delta * (end1 - start1) + start1;
          final double param0 = prevPoint.getCurveParam();
          final double param1 = startPoint.getCurveParam();
          // Projections inside the root search run at one eighth of the absolute spatial epsilon.
          final Accuracy accuracy = Accuracy.absolute((spatialAccuracy.isAbsolute()
                                                               ? spatialAccuracy.getEpsilon()
                                                               : spatialAccuracy.getEpsilon(startPoint.getCurve().getFastBounds3D().getRadius())) * 0.125);
          final double borderParam;
          // Patch points use the interpolated value directly. Other points search for a root on
          // signed distances to the nearest border: 0.9 maps to 0.9 − 1 = −0.1 and 0.1 maps to 0.1
          // − 0 = 0.1, so the seam parameter lies between the two curve parameters. findRoot
          // throws if the signs match.
          if (startPoint.isPatch()) {
            borderParam = end1c;
          } else {
            // find the curve parameter where the mapped curve reaches the border
            borderParam = findRoot(param0, start0 > mid ? start0 - maxBorder : start0 - minBorder,
                                   param1, end0 > mid ? end0 - maxBorder : end0 - minBorder,
                                   period * 1e-8,
                                   x -> {
                                     final IPoint3D p3d = startPoint.getCurve().calcPoint3D(x);
                                     final double param = surface.project(surface.findStartInfo(p3d), accuracy, 0.001,
                                                                          squaredDistanceFunction).getParam(coord);
                                     return param > mid ? param - maxBorder : param - minBorder;
                                   });
          }
          // pointToBorder snaps each point onto the seam border nearest to it, so bp0 lands on the
          // previous point's side and bp1 on the current point's side.
          final BorderPoint bp0 = new BorderPoint(prevPoint.getLoopIndex(), prevPoint.getCurveIndex(), prevPoint.getCurve(), borderParam, prevPoint.getCurve().calcPoint3D(borderParam), source0.with(otherCoord, end1c), knotVectorU, knotVectorV, EnumBitMask.toMask(crossingType), BorderPointType.EnteringBorder);
          final BorderPoint bp1 = new BorderPoint(startPoint.getLoopIndex(), startPoint.getCurveIndex(), startPoint.getCurve(), borderParam, prevPoint.getCurve().calcPoint3D(borderParam), source1.with(otherCoord, end1c), knotVectorU, knotVectorV, EnumBitMask.toMask(crossingType), BorderPointType.LeavingBorder);

          // A border point equal to its source replaces that item; otherwise it is inserted before
          // the current item. Either way the order is previous, entering, leaving, current.
          if (bp0.getPoint().equals(source0)) {
            previous.exchangeValue(bp0);
          } else {
            start.insertBefore((loop, prev, next1) -> new MappedPointItem(bp0, loop, prev, next1));
          }
          if (bp1.getPoint().equals(source1)) {
            start.exchangeValue(bp1);
          } else {
            start.insertBefore((loop, prev, next1) -> new MappedPointItem(bp1, loop, prev, next1));
          }
        } else if (isOnBorder(knotVector, start0)) {
          // The step starts on the seam. crossingBorders picks the border the step belongs to:
          // null removes the current point, otherwise the current point may be moved onto that
          // border.
          Border border = crossingBorders.apply(source0, source1, ccw);
          if (border == null) {
            start.remove();
          } else {
            Point2D n = border.getPoint(source1, knotVectorU, knotVectorV);
            if (Math.abs(n.get(coord) - Math.abs(start0)) < halfPeriod) {
              start.exchangeValue(new NormalPoint(startPoint, n));
            }
          }
        } else {
          // previous point's coordinate is moved to the nearest border
          final IPoint2D nn = crossingType.mapToNearestBorder(source0, knotVectorU, knotVectorV)
                  .with(otherCoord, source1.get(otherCoord));
          // The step ends on the seam coming from the other side. The current point moves to the
          // seam border nearest the previous point and keeps its own other coordinate: previous u
          // = 0.9 and current u = 0 give u = 1.
          start.exchangeValue(new NormalPoint(startPoint, nn));
        }
      }
      start = next;
    }

    return hadCrossing;
  }

  /**
   * A pole gets the border on the side of its interval midpoint; other singularity types throw.
   */
  @NotNull
  private Border borderFor(@NotNull final Singularity sing) {
    final Border border;
    switch (sing.getType()) {
      case UPole:
        border = sing.getIntervalU().getMid() > this.intervalU.getMid() ? Border.East : Border.West;
        break;
      case VPole:
        border = sing.getIntervalV().getMid() > this.intervalV.getMid() ? Border.North : Border.South;
        break;
      //noinspection UnnecessaryDefault
      default:
        throw new MappingException("Unhandled singularity type: %s", sing.getType());
    }
    return border;
  }

  /**
   * Snaps a point onto the borders named by the crossing mask: U moves X to the nearer end of the
   * U range, and V moves Y likewise. With both bits set, the point becomes a corner and the border
   * earlier in declaration order is reported. For example, (0.9, 0.1) in the unit square becomes
   * (1, 0) on South. An empty mask throws MappingException.
   */
  @NotNull
  private static OrderedPair<Border, IPoint2D> pointToBorder(@NotNull IPoint2D point,
                                                             @NotNull EnumBitMask<CrossingType> crossing,
                                                             @NotNull KnotVector knotVectorU,
                                                             @NotNull KnotVector knotVectorV) {
    Border border = null;
    final Point2D result = new Point2D(point);
    // The U interval midpoint picks the side: below it West and the minimum, otherwise East and
    // the maximum.
    if (crossing.isSet(CrossingType.U)) {
      if (point.getX() < knotVectorU.getParameterInterval().getMid()) {
        border = Border.West;
        result.x = knotVectorU.getMinParameterValue();
      } else {
        border = Border.East;
        result.x = knotVectorU.getMaxParameterValue();
      }
    }
    if (crossing.isSet(CrossingType.V)) {
      if (point.getY() < knotVectorV.getParameterInterval().getMid()) {
        border = Border.combine(border, Border.South);
        result.y = knotVectorV.getMinParameterValue();
      } else {
        border = Border.combine(border, Border.North);
        result.y = knotVectorV.getMaxParameterValue();
      }
    }
    // The supplier throws MappingException itself, so requireNonNull never gets a message string
    // from it.
    return OrderedPair.create(
            Objects.requireNonNull(border, () -> {
              throw new MappingException("Unable to map to border!");
            }),
            result
    );
  }

  /**
   * Exact comparison; it relies on the snapping code assigning the exact minimum or maximum
   * values.
   */
  private static boolean isOnBorder(@NotNull final KnotVector kv, final double v) {
    return kv.getMinParameterValue() == v || kv.getMaxParameterValue() == v;
  }

  /**
   * Returns min or max when x lies within the matching tolerance, testing min first; with min 0
   * and epsStart 1e-9, x = 5e-10 becomes 0.
   */
  private static double mapToBorder(final double min, final double max, final double epsStart, final double epsEnd, final double x) {
    if (Math.abs(min - x) <= epsStart) return min;
    if (Math.abs(max - x) <= epsEnd) return max;
    return x;
  }

  /**
   * Becomes negative when value lies outside the parameter range.
   */
  private static double distToNearestBorder(@NotNull final KnotVector knotVector,
                                            final double value) {
    return Math.min(value - knotVector.getMinParameterValue(), knotVector.getMaxParameterValue() - value);
  }

  /**
   * Regula falsi on a bracketing pair: the secant root of the two current ends replaces the end
   * that has the same sign. It returns once f is exactly zero or within eps in absolute value.
   * After 256 steps it returns the end with the smaller |f|. NaN start values, or start values of
   * the same sign, throw. For example, (0, −0.1) and (1, 0.1) give xm = (1 · −0.1 − 0 · 0.1) /
   * (−0.2) = 0.5.
   */
  private static double findRoot(double x0, double y0, double x1, double y1, double eps, @NotNull final DoubleOperator1 f) {
    if (Double.isNaN(y0)) throw new MappingException("Encountered NaN for minimal value (x=%s)!", x0);
    if (Double.isNaN(y1)) throw new MappingException("Encountered NaN for maximal value (x=%s)!", x1);
    Signum sign0 = Signum.signOf(y0);
    if (sign0 == Signum.Zero) {
      return x0;
    }
    Signum sign1 = Signum.signOf(y1);
    if (sign1 == Signum.Zero) {
      return x1;
    }
    if (sign0 == sign1) {
      throw new MappingException("Expected to get Y values with different sign, but got (%s,%s) and (%s, %s)!", x0, y0, x1, y1);
    }
    final double halfParam = eps;
    // Caps the number of secant steps.
    int limit = 256;
    while (limit > 0) {
      // xm is where the line through both ends crosses zero; it lies between them because y0 and
      // y1 differ in sign.
      final double xm = (x1 * y0 - x0 * y1) / (y0 - y1);
      final double ym = f.applyAsDouble(xm);
      final Signum signm = Signum.signOf(ym);
      if (signm == Signum.Zero) {
        return xm;
      }
      // The tolerance applies to the function value, which here is a parameter distance to the
      // border, not to x.
      if (Math.abs(ym) <= halfParam) {
        return xm;
      }
      // The new point replaces the end with the same sign, so the pair keeps bracketing the root.
      if (signm == sign0) {
        x0 = xm;
        y0 = ym;
      } else {
        assert signm == sign1; // we have just checked that ym != 0
        x1 = xm;
        y1 = ym;
      }
      limit--;
    }
    return Math.abs(y0) < Math.abs(y1) ? x0 : x1;
  }

  /**
   * Picks the Geometry variant that reduces exactly the directions whose knot vectors report a
   * period.
   */
  @NotNull
  private static Geometry getGeometry(@NotNull final KnotVector knotVectorU, @NotNull final KnotVector knotVectorV) {
    final Interval pu = knotVectorU.getPeriod();
    final Interval pv = knotVectorV.getPeriod();
    if (pu != null) {
      if (pv != null) {
        return new GeometryModXY(pu, pv);
      } else {
        return new GeometryModX(pu);
      }
    } else {
      if (pv != null) {
        return new GeometryModY(pv);
      } else {
        return EUCLID;
      }
    }
  }

  /**
   * Interface providing several methods for supporting periodic intervals.
   */
  private interface Geometry {
    /**
     * Returns to minus from, with each periodic component reduced by fix, so points a full period
     * apart have a zero delta.
     */
    @NotNull
    IVector2D delta(@NotNull IPoint2D from, @NotNull IPoint2D to);

    @NotNull
    IPoint2D intersectOrConnect(@NotNull IPoint2D start1, @NotNull IPoint2D end1, @NotNull IPoint2D start2, @NotNull IPoint2D end2);

    @Nullable
    GeometryMath.PQ intersect(@NotNull IPoint2D start1, @NotNull IPoint2D end1, @NotNull IPoint2D start2, @NotNull IPoint2D end2);

    /**
     * Wraps the coordinates of periodic directions into their period interval; EUCLID returns the
     * point unchanged.
     */
    @NotNull
    IPoint2D mapToRange(@NotNull IPoint2D p);

    /**
     * Returns the representative of p closest to near: with period 1, p.x = 0.95 and near.x =
     * 0.05, delta(p, near).x is 0.1, so the result has x = −0.05.
     */
    @NotNull
    default IPoint2D mapToBeNear(@NotNull IPoint2D p, @NotNull IPoint2D near) {
      return near.minus(delta(p, near));
    }

    /**
     * Reduces value into [−period/2, period/2]. Java's % keeps the dividend's sign, so both signs
     * are corrected: fix(0.7, 1) = −0.3 and fix(−0.9, 1) = 0.1.
     */
    static double fix(final double value, final double period) {
      double delta = value % period;
      if (Math.abs(delta) > 0.5*period) {
        if (delta < 0) {
          delta += period;
        } else {
          delta -= period;
        }
      }
      return delta;
    }

    /**
     * Unwraps a segment in one coordinate: when its endpoints are half a period or more apart, one
     * endpoint is moved down by a period. Start 0.1 and end 0.9 with period 1 give an end of −0.1;
     * start 0.9 and end 0.1 give a start of −0.1.
     */
    @NotNull
    static LineSegment2D shortestLine(@NotNull IPoint2D p0, @NotNull IPoint2D p1, @NotNull Coordinate coord, double period) {
      final double start = p0.get(coord);
      final double end = p1.get(coord);
      final double delta = end - start;
      final double halfPeriod = 0.5*period;
      if (Math.abs(delta) >= halfPeriod) {
        if (delta > 0) {
          return new LineSegment2D(p0, p1.with(coord, end - period));
        } else {
          return new LineSegment2D(p0.with(coord, start - period), p1);
        }
      } else {
        return new LineSegment2D(p0, p1);
      }
    }
  }

  /**
   * Geometry for surfaces periodic in both U and V; each coordinate is unwrapped independently, X
   * first, then Y.
   */
  private static class GeometryModXY implements Geometry {

    @NotNull
    private final Interval modXInterval;
    private final double modX;
    @NotNull
    private final Interval modYInterval;
    private final double modY;

    public GeometryModXY(@NotNull Interval modXInterval, @NotNull Interval modYInterval) {
      this.modXInterval = modXInterval;
      this.modX = modXInterval.getExtent();
      this.modYInterval = modYInterval;
      this.modY = modYInterval.getExtent();
    }

    @NotNull
    @Override
    public IVector2D delta(@NotNull final IPoint2D from, @NotNull final IPoint2D to) {
      final IVector2D result = to.minus(from);
      return IVector2D.view(Geometry.fix(result.getX(), modX), Geometry.fix(result.getY(), modY));
    }

    /**
     * Unwraps both segments in X and shifts them together if the second starts more than half a
     * period from the first one's end. It repeats this for Y, runs the Euclidean test and maps the
     * result back into range.
     */
    @Override
    @NotNull
    public IPoint2D intersectOrConnect(@NotNull IPoint2D start1, @NotNull IPoint2D end1, @NotNull IPoint2D start2, @NotNull IPoint2D end2) {
      LineSegment2D x1 = Geometry.shortestLine(start1, end1, Coordinate.X, modX);
      start1 = x1.getStartPoint();
      end1 = x1.getEndPoint();
      LineSegment2D x2 = Geometry.shortestLine(start2, end2, Coordinate.X, modX);
      start2 = x2.getStartPoint();
      end2 = x2.getEndPoint();
      // Either the second segment or the first is moved down by one period, so both lie in one
      // unwrapped strip.
      final double dx = start2.getX() - end1.getX();
      if (Math.abs(dx) > 0.5*modX) {
        final IVector2D mod = IVector2D.view(modX, 0);
        if (dx > 0) {
          start2 = start2.minus(mod);
          end2 = end2.minus(mod);
        } else {
          start1 = start1.minus(mod);
          end1 = end1.minus(mod);
        }
      }
      // The same unwrapping and alignment, now for Y.
      LineSegment2D y1 = Geometry.shortestLine(start1, end1, Coordinate.Y, modY);
      start1 = y1.getStartPoint();
      end1 = y1.getEndPoint();
      LineSegment2D y2 = Geometry.shortestLine(start2, end2, Coordinate.Y, modY);
      start2 = y2.getStartPoint();
      end2 = y2.getEndPoint();
      final double dy = start2.getY() - end1.getY();
      if (Math.abs(dy) > 0.5*modY) {
        final IVector2D mod = IVector2D.view(0, modY);
        if (dy > 0) {
          start2 = start2.minus(mod);
          end2 = end2.minus(mod);
        } else {
          start1 = start1.minus(mod);
          end1 = end1.minus(mod);
        }
      }
      return mapToRange(LoopMapping.EUCLID.intersectOrConnect(start1, end1, start2, end2));
    }

    /**
     * Uses the same alignment as intersectOrConnect; coefficients do not depend on the shift, so
     * nothing is mapped back.
     */
    @Nullable
    @Override
    public GeometryMath.PQ intersect(@NotNull IPoint2D start1, @NotNull IPoint2D end1, @NotNull IPoint2D start2, @NotNull IPoint2D end2) {
      LineSegment2D x1 = Geometry.shortestLine(start1, end1, Coordinate.X, modX);
      start1 = x1.getStartPoint();
      end1 = x1.getEndPoint();
      LineSegment2D x2 = Geometry.shortestLine(start2, end2, Coordinate.X, modX);
      start2 = x2.getStartPoint();
      end2 = x2.getEndPoint();
      final double dx = start2.getX() - end1.getX();
      if (Math.abs(dx) > 0.5*modX) {
        final IVector2D mod = IVector2D.view(modX, 0);
        if (dx > 0) {
          start2 = start2.minus(mod);
          end2 = end2.minus(mod);
        } else {
          start1 = start1.minus(mod);
          end1 = end1.minus(mod);
        }
      }
      LineSegment2D y1 = Geometry.shortestLine(start1, end1, Coordinate.Y, modY);
      start1 = y1.getStartPoint();
      end1 = y1.getEndPoint();
      LineSegment2D y2 = Geometry.shortestLine(start2, end2, Coordinate.Y, modY);
      start2 = y2.getStartPoint();
      end2 = y2.getEndPoint();
      final double dy = start2.getY() - end1.getY();
      if (Math.abs(dy) > 0.5*modY) {
        final IVector2D mod = IVector2D.view(0, modY);
        if (dy > 0) {
          start2 = start2.minus(mod);
          end2 = end2.minus(mod);
        } else {
          start1 = start1.minus(mod);
          end1 = end1.minus(mod);
        }
      }
      return LoopMapping.EUCLID.intersect(start1, end1, start2, end2);
    }

    /**
     * Wraps both coordinates through Interval.periodicMap.
     */
    @NotNull
    @Override
    public IPoint2D mapToRange(@NotNull final IPoint2D p) {
      return IPoint2D.view(modXInterval.periodicMap(p.getX()), modYInterval.periodicMap(p.getY()));
    }
  }

  /**
   * Geometry for a surface periodic in U only; Y differences are left as they are.
   */
  private static class GeometryModX implements Geometry {

    @NotNull
    private final Interval modXInterval;
    private final double modX;

    public GeometryModX(@NotNull Interval modInterval) {
      this.modXInterval = modInterval;
      this.modX = modInterval.getExtent();
    }

    @NotNull
    @Override
    public IVector2D delta(@NotNull final IPoint2D from, @NotNull final IPoint2D to) {
      final IVector2D result = to.minus(from);
      return IVector2D.view(Geometry.fix(result.getX(), modX), result.getY());
    }

    @Override
    @NotNull
    public IPoint2D intersectOrConnect(@NotNull IPoint2D start1, @NotNull IPoint2D end1, @NotNull IPoint2D start2, @NotNull IPoint2D end2) {
      LineSegment2D x1 = Geometry.shortestLine(start1, end1, Coordinate.X, modX);
      start1 = x1.getStartPoint();
      end1 = x1.getEndPoint();
      LineSegment2D x2 = Geometry.shortestLine(start2, end2, Coordinate.X, modX);
      start2 = x2.getStartPoint();
      end2 = x2.getEndPoint();
      // The first segment is moved by a period towards the second: end1 at 0.95 and start2 at 0.02
      // give dx = −0.93, so the first segment shifts by −1 and ends at −0.05.
      final double dx = start2.getX() - end1.getX();
      if (Math.abs(dx) > 0.5*modX) {
        final IVector2D mod = IVector2D.view(dx < 0 ? -modX : modX, 0);
        start1 = start1.plus(mod);
        end1 = end1.plus(mod);
      }
      return mapToRange(LoopMapping.EUCLID.intersectOrConnect(start1, end1, start2, end2));
    }

    @Nullable
    @Override
    public GeometryMath.PQ intersect(@NotNull IPoint2D start1, @NotNull IPoint2D end1, @NotNull IPoint2D start2, @NotNull IPoint2D end2) {
      LineSegment2D x1 = Geometry.shortestLine(start1, end1, Coordinate.X, modX);
      start1 = x1.getStartPoint();
      end1 = x1.getEndPoint();
      LineSegment2D x2 = Geometry.shortestLine(start2, end2, Coordinate.X, modX);
      start2 = x2.getStartPoint();
      end2 = x2.getEndPoint();
      final double dx = start2.getX() - end1.getX();
      if (Math.abs(dx) > 0.5*modX) {
        final IVector2D mod = IVector2D.view(dx < 0 ? -modX : modX, 0);
        start1 = start1.plus(mod);
        end1 = end1.plus(mod);
      }
      return LoopMapping.EUCLID.intersect(start1, end1, start2, end2);
    }

    @NotNull
    @Override
    public IPoint2D mapToRange(@NotNull final IPoint2D p) {
      return IPoint2D.view(modXInterval.periodicMap(p.getX()), p.getY());
    }
  }

  /**
   * Geometry for a surface periodic in V only; it mirrors GeometryModX on the Y coordinate.
   */
  private static class GeometryModY implements Geometry {
    @NotNull
    private final Interval modYInterval;
    private final double modY;

    public GeometryModY(@NotNull Interval modInterval) {
      this.modYInterval = modInterval;
      this.modY = modInterval.getExtent();
    }

    @NotNull
    @Override
    public IVector2D delta(@NotNull final IPoint2D from, @NotNull final IPoint2D to) {
      IVector2D result = to.minus(from);
      return IVector2D.view(result.getX(), Geometry.fix(result.getY(), modY));
    }

    @Override
    @NotNull
    public IPoint2D intersectOrConnect(@NotNull IPoint2D start1, @NotNull IPoint2D end1, @NotNull IPoint2D start2, @NotNull IPoint2D end2) {
      LineSegment2D y1 = Geometry.shortestLine(start1, end1, Coordinate.Y, modY);
      start1 = y1.getStartPoint();
      end1 = y1.getEndPoint();
      LineSegment2D y2 = Geometry.shortestLine(start2, end2, Coordinate.Y, modY);
      start2 = y2.getStartPoint();
      end2 = y2.getEndPoint();
      // The same alignment as GeometryModX, moving the first segment by one period in Y towards
      // the second.
      final double dy = start2.getY() - end1.getY();
      if (Math.abs(dy) > 0.5*modY) {
        if (dy < 0) {
          final IVector2D mod = IVector2D.view(0,-modY);
          start1 = start1.plus(mod);
          end1 = end1.plus(mod);
        } else {
          final IVector2D mod = IVector2D.view(0,modY);
          start1 = start1.plus(mod);
          end1 = end1.plus(mod);
        }
      }
      return mapToRange(LoopMapping.EUCLID.intersectOrConnect(start1, end1, start2, end2));
    }

    @Nullable
    @Override
    public GeometryMath.PQ intersect(@NotNull IPoint2D start1, @NotNull IPoint2D end1, @NotNull IPoint2D start2, @NotNull IPoint2D end2) {
      LineSegment2D y1 = Geometry.shortestLine(start1, end1, Coordinate.Y, modY);
      start1 = y1.getStartPoint();
      end1 = y1.getEndPoint();
      LineSegment2D y2 = Geometry.shortestLine(start2, end2, Coordinate.Y, modY);
      start2 = y2.getStartPoint();
      end2 = y2.getEndPoint();
      final double dy = start2.getY() - end1.getY();
      if (Math.abs(dy) > 0.5*modY) {
        if (dy < 0) {
          final IVector2D mod = IVector2D.view(0,-modY);
          start1 = start1.plus(mod);
          end1 = end1.plus(mod);
        } else {
          final IVector2D mod = IVector2D.view(0,modY);
          start1 = start1.plus(mod);
          end1 = end1.plus(mod);
        }
      }
      return LoopMapping.EUCLID.intersect(start1, end1, start2, end2);
    }

    @NotNull
    @Override
    public IPoint2D mapToRange(@NotNull final IPoint2D p) {
      return p.withY(modYInterval.periodicMap(p.getY()));
    }
  }

  /**
   * Enumeration of all mapping stages.
   */
  public enum Stage {
    /** Initial state. */
    Initial(null) {
      // Resets the mapping. It runs only when forced, because every mapping is at or past Initial
      // in declaration order.
      @SuppressWarnings("ClassReferencesSubclass")
      @Override
      void doPerform(@NotNull final LoopMapping<?, ?, ?> mapping) {
        mapping.init();
      }
    },
    /** Loop curves have been sampled and mapped into parameter space. */
    Prepared(Initial) {
      @Override
      void doPerform(@NotNull final LoopMapping<?, ?, ?> mapping) {
        mapping.prepare();
      }
    },
    /** Singularities have been expanded. */
    SingularitiesRemoved(Prepared) {
      @Override
      void doPerform(@NotNull final LoopMapping<?, ?, ?> mapping) {
        mapping.expandSingularities();
      }
    },
    /** Gaps have been fixed. */
    GapsFixed(SingularitiesRemoved) {
      @Override
      void doPerform(@NotNull final LoopMapping<?, ?, ?> mapping) {
        mapping.fixGaps();
      }
    },
    /** Crossing points have been inserted. */
    CrossingsInserted(GapsFixed) {
      @Override
      void doPerform(@NotNull final LoopMapping<?, ?, ?> mapping) {
        mapping.insertCrossings();
      }
    },
    /** Loops have been cleaned up. */
    CleanedUp(CrossingsInserted) {
      @Override
      void doPerform(@NotNull final LoopMapping<?, ?, ?> mapping) {
        mapping.cleanupLoops();
      }
    },
    /** Crossing loops have been prepared for generating boundaries. */
    CrossingsPrepared(CleanedUp) {
      @Override
      void doPerform(@NotNull final LoopMapping<?, ?, ?> mapping) {
        mapping.prepareCrossings();
      }
    },
    /** Normal loops have been mapped into boundaries. The boundary corresponding to crossing loops are not created yet. */
    NormalLoopsMapped(CrossingsPrepared) {
      @Override
      void doPerform(@NotNull final LoopMapping<?, ?, ?> mapping) {
        mapping.handleNormalLoops();
      }
    },
    /** Crossing loops have also been mapped into boundaries. */
    CrossingLoopsMapped(CrossingsPrepared) {
      // Its dependency is CrossingsPrepared, so polygons for normal loops exist only if
      // NormalLoopsMapped ran before this stage.
      @Override
      void doPerform(@NotNull final LoopMapping<?, ?, ?> mapping) {
        mapping.handleCrossingLoops();
      }
    },
    /** Normal and crossing loops have been mapped and boundaries have been constructed. */
    Final(CrossingsPrepared) {
      // Runs both polygon builders once crossings are prepared.
      @Override
      void doPerform(@NotNull final LoopMapping<?, ?, ?> mapping) {
        mapping.handleNormalLoops();
        mapping.handleCrossingLoops();
      }
    };

    /**
     * Direct predecessor, which performOn runs first.
     */
    @Nullable
    private final Stage dependsOn;
    /**
     * All predecessors, nearest first.
     */
    @NotNull
    private final Indexable<Stage> dependencyChain;
    @NotNull
    public static final Indexable<Stage> VALUES = Indexable.viewArray(values());

    /**
     * Puts the direct dependency in front of that dependency's own chain: Prepared gets [Initial],
     * SingularitiesRemoved gets [Prepared, Initial], and Final gets [CrossingsPrepared, CleanedUp,
     * CrossingsInserted, GapsFixed, SingularitiesRemoved, Prepared, Initial].
     */
    Stage(@Nullable final Stage dependsOn) {
      this.dependsOn = dependsOn;
      if (dependsOn == null) {
        this.dependencyChain = Indexable.emptyIndexable();
      } else {
        this.dependencyChain = dependsOn.dependencyChain.withInsertedItemAt(0, dependsOn).frozen();
      }
    }

    /**
     * Without force, a stage is skipped when the current stage is at or after it in declaration
     * order; otherwise its dependency runs first, then this stage. With force, every stage in the
     * chain runs again, starting with Initial's reset.
     */
    void performOn(@NotNull final LoopMapping<?, ?, ?> mapping, final boolean force) {
      // Ordering uses declaration order, so every stage must be declared after all stages it
      // depends on.
      if (!force && mapping.getStage().compareTo(this) >= 0) {
        // already in this state --> do not re-run!
        return;
      }
      if (dependsOn != null) {
        dependsOn.performOn(mapping, force);
      }
      doPerform(mapping);
    }

    /**
     * Performs this stage's work; each implementation calls one or two stage methods of the
     * mapping.
     */
    abstract void doPerform(@NotNull final LoopMapping<?, ?, ?> mapping);

    /**
     * Gets the direct dependency of this stage.
     * @return the direct dependency, or <code>null</code> when this stage has no direct dependency
     */
    @Nullable
    public Stage getDependsOn() {
      return dependsOn;
    }

    /**
     * Gets the whole dependency chain of this stage as indexable, starting with the direct dependency.
     * @return the chain indexable
     */
    @NotNull
    public Indexable<Stage> getDependencyChain() {
      return dependencyChain;
    }

    /**
     * Checks whether this stage fulfills the given stage.
     * @param stage the other stage to check
     * @return {@code true} if this stage implies the given stage.
     */
    public boolean fulfills(@NotNull final Stage stage) {
      return this == stage || dependencyChain.containsRef(stage);
    }

    @Nullable
    public static Stage fromInternal(final int internalValue) {
      // Looks up a stage by ordinal; the result may be null for values without a stage.
      return Enums.getEnumFromOrdinal(VALUES, internalValue);
    }

    @NotNull
    public static Stage fromInternal(final int internalValue, @NotNull Stage nullReplacement) {
      return Enums.getEnumFromOrdinal(VALUES, internalValue, nullReplacement);
    }
  }

  /**
   * Borders of a surface
   */
  public enum Border {
    /**
     * Declared in counter-clockwise order; the static block derives the neighbors from this order.
     * Each comparator orders points in the direction of a counter-clockwise walk: South by
     * increasing X, East by increasing Y, North by decreasing X, West by decreasing Y.
     */
    South(CrossingType.V, Comparator.comparingDouble(Coordinates2D::getX)) {
      @Override
      public void setCoord(@NotNull final Point2D p, @NotNull final Interval intervalU, @NotNull final Interval intervalV) {
        p.set(Coordinate.Y, intervalV.getStart());
      }
    },
    East(CrossingType.U, Comparator.comparingDouble(IPoint2D::getY)) {
      @Override
      public void setCoord(@NotNull final Point2D p, @NotNull final Interval intervalU, @NotNull final Interval intervalV) {
        p.set(Coordinate.X, intervalU.getEnd());
      }
    },
    North(CrossingType.V, Comparator.comparingDouble(IPoint2D::getX).reversed()) {
      @Override
      public void setCoord(@NotNull final Point2D p, @NotNull final Interval intervalU, @NotNull final Interval intervalV) {
        p.set(Coordinate.Y, intervalV.getEnd());
      }
    },
    West(CrossingType.U, Comparator.comparingDouble(IPoint2D::getY).reversed()) {
      @Override
      public void setCoord(@NotNull final Point2D p, @NotNull final Interval intervalU, @NotNull final Interval intervalV) {
        p.set(Coordinate.X, intervalU.getStart());
      }
    };

    @NotNull
    public static final Indexable<Border> VALUES;

    static {
      // Neighbors are assigned after all constants exist: nextCCW is the following ordinal, nextCW
      // the preceding one and opposite two further on, all cyclic. West, ordinal 3, gets South as
      // nextCCW, North as nextCW and East as opposite.
      VALUES = Indexable.viewArray(values());
      VALUES.forEachEntry((order, b) -> {
        b.nextCCW = VALUES.get((order + 1) % VALUES.size());
        b.nextCW = VALUES.get((order + VALUES.size() - 1) % VALUES.size());
        b.opposite = VALUES.get((order + 2) % VALUES.size());
      });
    }

    /**
     * Equal to the ordinal; combine uses it to pick the earlier border.
     */
    final int orderCCW;
    /**
     * comparatorCW is its reverse, built in the constructor.
     */
    @NotNull
    final Comparator<IPoint2D> comparatorCCW;
    @NotNull
    final Comparator<IPoint2D> comparatorCW;
    @NotNull
    final CrossingType crossingType;
    /**
     * Neighbor links are set in the static initializer, not in the constructor.
     */
    @NotNull
    private Border nextCW;
    @NotNull
    private Border nextCCW;
    @NotNull
    private Border opposite;

    Border(@NotNull final CrossingType crossingType, @NotNull final Comparator<IPoint2D> comparatorCCW) {
      this.crossingType = crossingType;
      this.orderCCW = ordinal();
      this.comparatorCCW = comparatorCCW;
      this.comparatorCW = comparatorCCW.reversed();
    }

    @NotNull
    Border next(final boolean ccw) {
      return ccw ? nextCCW() : nextCW();
    }

    @NotNull
    Border nextCCW() {
      return this.nextCCW;
    }

    @NotNull
    Border nextCW() {
      return this.nextCW;
    }

    /**
     * The previous border in one direction is the next border in the other.
     */
    @NotNull
    Border previous(final boolean ccw) {
      return ccw ? previousCCW() : previousCW();
    }

    @NotNull
    Border previousCCW() {
      return nextCW();
    }

    @NotNull
    Border previousCW() {
      return nextCCW();
    }

    @NotNull
    Border opposite() {
      return this.opposite;
    }

    /**
     * Starts from IPoint2D.INVALID and lets both borders set their own coordinate. For two
     * perpendicular borders this gives their shared corner; a result that fails isSane raises
     * InternalError.
     */
    @NotNull
    IPoint2D corner(@NotNull Border border, @NotNull Interval intervalU, @NotNull Interval intervalV) {
      final Point2D result = new Point2D(IPoint2D.INVALID);
      this.setCoord(result, intervalU, intervalV);
      border.setCoord(result, intervalU, intervalV);
      if (!result.isSane()) {
        throw new InternalError("Unconnected Corners!");
      }
      return result;
    }

    /**
     * Sets the correct coordinate of this border in a 2D point.
     * @param p the point to set
     * @param intervalU the parameter interval of coordinate X
     * @param intervalV the parameter interval of coordinate Y
     */
    public abstract void setCoord(@NotNull final Point2D p, @NotNull Interval intervalU, @NotNull Interval intervalV);

    /**
     * Sets the correct coordinate of this border in a 2D point.
     * @param p the point to set
     * @param knotVectorU the knot vector for coordinate X
     * @param knotVectorV the knot vector for coordinate Y
     */
    public void setCoord(@NotNull final Point2D p, @NotNull KnotVector knotVectorU, @NotNull KnotVector knotVectorV) {
      setCoord(p, knotVectorU.getParameterInterval(), knotVectorV.getParameterInterval());
    }

    /**
     * Creates a new point in this border by replacing a coordinate of the given template.
     * @param template the template point
     * @param intervalU the parameter interval of coordinate X
     * @param intervalV the parameter interval of coordinate Y
     * @return the result point
     */
    @NotNull
    public Point2D getPoint(@NotNull final IPoint2D template, @NotNull Interval intervalU, @NotNull Interval intervalV) {
      // Copies template and overwrites the one coordinate this border fixes; East applied to (0.3,
      // 0.7) gives (uEnd, 0.7).
      final Point2D result = new Point2D(template);
      setCoord(result, intervalU, intervalV);
      return result;
    }

    /**
     * Creates a new point in this border by replacing a coordinate of the given template.
     * @param template the template point
     * @param knotVectorU the knot vector for coordinate X
     * @param knotVectorV the knot vector for coordinate Y
     * @return the result point
     */
    @NotNull
    public Point2D getPoint(@NotNull final IPoint2D template, @NotNull KnotVector knotVectorU, @NotNull KnotVector knotVectorV) {
      return getPoint(template, knotVectorU.getParameterInterval(), knotVectorV.getParameterInterval());
    }

    /**
     * Checks whether this border is perpendicular to the given border
     * @param other the other border to check
     * @return {@code true} if both borders are connected with a corner.
     */
    public boolean isPerpendicular(@NotNull Border other) {
      // Perpendicular means neither the same border nor its opposite, as with South and East.
      return other != this && other.opposite() != this;
    }

    /**
     * Compares two points along this border.
     * @param p0 the first point
     * @param p1 the second point
     * @param ccw {@code true} to compare in counter-clockwise order, {@code false} for clockwise order
     * @return {@code <0} if the first point comes before the second, {@code 0} if they are equal, and {@code >0}
     *   if the first comes after the second
     */
    public int compare(@NotNull IPoint2D p0, @NotNull IPoint2D p1, boolean ccw) {
      return ccw ? comparatorCCW.compare(p0, p1) : comparatorCW.compare(p0, p1);
    }

    /**
     * Of two borders, the one earlier in counter-clockwise declaration order wins: West and South
     * give South.
     */
    @NotNull
    static Border combine(@Nullable Border b1, @NotNull Border b2) {
      if (b1 == null) {
        return b2;
      } else {
        // return border with smaller CCW order!
        if (b1.orderCCW < b2.orderCCW) {
          return b1;
        } else {
          return b2;
        }
      }
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @NotNull
    static Border determine(@NotNull IPoint2D point, @NotNull Coordinate coordinate, @NotNull Interval interval) {
      switch (coordinate) {
        case X:
          return point.getX() < interval.getMid() ? East : West;
        case Y:
          return point.getY() < interval.getMid() ? South : North;
        default:
          throw new IllegalArgumentException("coordinate has to be X or Y!");
      }
    }
  }

  /**
   * Enumeration of all coordinates with crossing capabilities.
   */
  public enum CrossingType implements BitFlag {
    /**
     * U cycles the X coordinate with West as its lower border; V cycles Y with South. Bit
     * positions 0 and 1 let both be combined in one mask.
     */
    U(0, Coordinate.X, Coordinate.Y) {
      @SuppressWarnings("ClassReferencesSubclass")
      @NotNull
      @Override
      public KnotVector select(@NotNull KnotVector knotVectorU, @NotNull KnotVector knotVectorV) {
        return knotVectorU;
      }

      @NotNull
      @Override
      @SuppressWarnings("ClassReferencesSubclass")
      Border getLowerBorder() {
        return Border.West;
      }
    },
    V(1, Coordinate.Y, Coordinate.X) {
      @SuppressWarnings("ClassReferencesSubclass")
      @NotNull
      @Override
      public KnotVector select(@NotNull KnotVector knotVectorU, @NotNull KnotVector knotVectorV) {
        return knotVectorV;
      }

      @NotNull
      @Override
      @SuppressWarnings("ClassReferencesSubclass")
      Border getLowerBorder() {
        return Border.South;
      }
    };

    public static final Indexable<CrossingType> VALUES = Indexable.viewArray(values());
    @NotNull
    public static final EnumBitMask<CrossingType> NONE = EnumBitMask.NONE16.cast(CrossingType.class);
    @NotNull
    public static final EnumBitMask<CrossingType> U_CYCLE = EnumBitMask.toMask(U);
    @NotNull
    public static final EnumBitMask<CrossingType> V_CYCLE = EnumBitMask.toMask(V);
    /**
     * Both bits set, as for a point at a corner.
     */
    @NotNull
    public static final EnumBitMask<CrossingType> UV_CYCLE = U_CYCLE.or(V_CYCLE);

    @NotNull
    private final BitFlag flag;
    @NotNull
    private final Coordinate coordinate;
    @NotNull
    private final Coordinate otherCoordinate;

    CrossingType(final int value, @NotNull Coordinate coord, @NotNull Coordinate otherCoordinate) {
      this.flag = SimpleBitFlag.get(value);
      this.coordinate = coord;
      this.otherCoordinate = otherCoordinate;
    }

    @NotNull
    public Coordinate getCoordinate() {
      return coordinate;
    }

    @NotNull
    public Coordinate getOtherCoordinate() {
      return otherCoordinate;
    }

    @NotNull
    public CrossingType getOther() {
      switch (this) {
        case U:
          return V;
        case V:
          return U;
        //noinspection UnnecessaryDefault
        default:
          throw new RuntimeException("Not expecting to get here!");
      }
    }

    public boolean isCycling(@NotNull Coordinate coord) {
      return coord == this.coordinate;
    }

    @Override
    public boolean isSetIn(@NotNull BitMask bitMask) {
      return this.flag.isSetIn(bitMask);
    }

    @Override
    @NotNull
    public BitMask setIn(@NotNull BitMask bitMask) {
      return this.flag.setIn(bitMask);
    }

    @Override
    @NotNull
    public BitMask clearIn(@NotNull BitMask bitMask) {
      return this.flag.clearIn(bitMask);
    }

    @NotNull
    abstract Border getLowerBorder();

    /**
     * East for U and North for V.
     */
    @NotNull
    Border getUpperBorder() {
      return getLowerBorder().opposite();
    }

    /**
     * Maps the given point to the nearest border of this crossing type.
     * @param point the point to map
     * @param knotVectorU the knot vector for coordinate X
     * @param knotVectorV the knot vector for coordinate Y
     * @return the mapped point on nearest border
     */
    public IPoint2D mapToNearestBorder(@NotNull IPoint2D point, @NotNull KnotVector knotVectorU, @NotNull KnotVector knotVectorV) {
      // Picks the lower border below the interval midpoint and the upper one otherwise; for U in
      // [0, 1], (0.8, 0.3) becomes (1, 0.3).
      final KnotVector kv = this.select(knotVectorU, knotVectorV);
      if (point.get(this.getCoordinate()) < kv.getParameterInterval().getMid()) {
        return this.getLowerBorder().getPoint(point, knotVectorU, knotVectorV);
      } else {
        return this.getUpperBorder().getPoint(point, knotVectorU, knotVectorV);
      }
    }

    /**
     * Gets the two border that are reachable by this crossing type.
     * @return a pair of lower and upper border
     *
     * @see #getLowerBorder()
     * @see Border#opposite()
     */
    @NotNull
    public Pair<Border> getAssociatedBorders() {
      Border b0 = this.getLowerBorder();
      return Pair.createPair(b0, b0.opposite());
    }

    @NotNull
    public abstract KnotVector select(@NotNull KnotVector knotVectorU, @NotNull KnotVector knotVectorV);

    /**
     * Gets the border which is crossed when going from one point to another.
     * @param from from point
     * @param to to point
     * @param ccw counter-clock-wise mode?
     * @return the lower border if {@code from} comes before {@code to} in the given mode, the upper border if it comes after,
     * or {@code null} if both compare equal
     */
    @Nullable
    public Border getBorderFromTo(@NotNull IPoint2D from, @NotNull IPoint2D to, boolean ccw) {
      // Compares along the lower border in the requested direction. For U with ccw, West's
      // comparator orders by decreasing Y, so going from Y 0.2 to Y 0.5 compares positive and East
      // is returned.
      final Border lower = this.getLowerBorder();
      final int compared = lower.compare(from, to, ccw);
      if (compared == 0) {
        return null;
      }
      return compared < 0 ? lower : lower.opposite();
    }

    @NotNull
    public static EnumBitMask<CrossingType> fromInternal(int value) {
      // Decodes a 16-bit mask of crossing flags.
      return EnumBitMask.get16(value, CrossingType.class);
    }

    public static boolean isCycling(@NotNull EnumBitMask<CrossingType> crossingType, @NotNull Coordinate coord) {
      return (crossingType.isSet(U) && coord == U.otherCoordinate) || (crossingType.isSet(V) && coord == V.otherCoordinate);
    }
  }

  /**
   * Definition of a point on the surface borders.
   */
  public static class BorderPoint extends MappedPoint implements Comparable<BorderPoint> {
    /**
     * Position produced by pointToBorder in two of the constructors, so it lies exactly on the
     * border.
     */
    @NotNull
    private final IPoint2D point;
    @NotNull
    private final EnumBitMask<CrossingType> crossingType;
    @NotNull
    private final Border border;
    /**
     * Mutable through setBorderPointType.
     */
    @NotNull
    private BorderPointType borderPointType;
    /**
     * Set in prepareCrossings when the point is added to borders; getAssociatedBorderItem fails
     * before then.
     */
    private transient Loop.Item<BorderPoint> associatedBorderItem;

    /**
     * Snaps the given point with pointToBorder; the stored border and position come from that
     * snap, not from the caller.
     */
    private BorderPoint(final int loopIndex,
                        final int curveIndex,
                        @NotNull final ParametricCurve<?, ?, ?, IPoint3D, IVector3D> curve,
                        final double uCurve,
                        @NotNull final IPoint3D spacePoint,
                        @NotNull IPoint2D point,
                        @NotNull final KnotVector knotVectorU,
                        @NotNull final KnotVector knotVectorV,
                        @NotNull final EnumBitMask<CrossingType> crossingType,
                        @NotNull final BorderPointType borderPointType) {
      super(loopIndex, curveIndex, curve, uCurve, spacePoint);
      final OrderedPair<Border, IPoint2D> mappedPos = pointToBorder(point, crossingType, knotVectorU, knotVectorV);
      this.crossingType = crossingType;
      this.point = mappedPos.second;
      this.border = mappedPos.first;
      this.borderPointType = borderPointType;
    }

    /**
     * Copies the origin data from another mapped point and snaps the position in the same way as
     * the main constructor.
     */
    private BorderPoint(@NotNull final MappedPoint mappedPoint,
                        @NotNull final IPoint2D point,
                        @NotNull final KnotVector knotVectorU,
                        @NotNull final KnotVector knotVectorV,
                        @NotNull final EnumBitMask<CrossingType> crossingType,
                        @NotNull final BorderPointType borderPointType) {
      super(mappedPoint);
      final OrderedPair<Border, IPoint2D> mappedPos = pointToBorder(point, crossingType, knotVectorU, knotVectorV);
      this.crossingType = crossingType;
      this.point = mappedPos.second;
      this.border = mappedPos.first;
      this.borderPointType = borderPointType;
    }

    /**
     * Takes border and point as given; the mask holds only the border's own crossing type.
     */
    private BorderPoint(@NotNull final MappedPoint mappedPoint,
                        @NotNull final Border border,
                        @NotNull final IPoint2D point,
                        @NotNull final BorderPointType borderPointType) {
      super(mappedPoint);
      this.crossingType = EnumBitMask.toMask(border.crossingType);
      this.point = point;
      this.border = border;
      this.borderPointType = borderPointType;
    }

    @NotNull
    @Override
    public MapType getMapType() {
      return MapType.Border;
    }

    @Override
    public boolean isBorder() {
      return true;
    }

    @Override
    public boolean isNormal() {
      return false;
    }

    @NotNull
    @Override
    public BorderPointType getBorderPointType() {
      return borderPointType;
    }

    public void setBorderPointType(@NotNull BorderPointType borderPointType) {
      this.borderPointType = borderPointType;
    }

    @NotNull
    @Override
    public IPoint2D getPoint() {
      return this.point;
    }

    @NotNull
    @Override
    public Border getBorder() {
      return this.border;
    }

    @NotNull
    @Override
    public EnumBitMask<CrossingType> getCrossingType() {
      return crossingType;
    }

    @Override
    public boolean isBorderInOut() {
      return true;
    }

    @NotNull
    @Override
    public IPoint2D getPointWhenComingFrom(@NotNull IPoint2D previousPoint, boolean ccw) {
      return getPoint();
    }

    @NotNull
    @Override
    public IPoint3D calcPoint3D(@NotNull NurbsSurface<?, ?, ?> surface) {
      return surface.calcPoint3D(point);
    }

    @NotNull
    @Override
    public BorderPoint asBorderPoint() {
      return this;
    }

    /**
     * Both crossing bits set means the point lies on a corner.
     */
    public boolean isCorner() {
      return crossingType.getBitMask().getCardinality() == 2;
    }

    /**
     * Gets the {@link Loop.Item} that is associated to this border point. The loop item
     * is used to walk over the border in CW (for clock-wise)- or CCW (for counter-clock-wise)-direction.
     *
     * @return the associated {@link Loop.Item}
     */
    @NotNull
    public Loop.Item<BorderPoint> getAssociatedBorderItem() {
      // Throws NullPointerException until prepareCrossings has placed this point into borders.
      return Objects.requireNonNull(associatedBorderItem, "Called too early!");
    }

    /**
     * Orders points along the rectangle outline in counter-clockwise walking order, starting with
     * South: first by border, then by position along it, then by the low crossing bits. A South
     * point therefore precedes any East point.
     */
    @Override
    public int compareTo(@NotNull BorderPoint o) {
      int c = this.border.compareTo(o.getBorder());
      if (c == 0) {
        // pick point with smaller counter clockwise coordinate
        c = this.border.comparatorCCW.compare(this.getPoint(), o.getPoint());
        if (c == 0) {
          // pick smaller cross bit
          c = Integer.compare(this.getCrossingType().getBitMask().low32(), o.getCrossingType().getBitMask().low32());
        }
      }
      return c;
    }

    @Override
    public String toString() {
      return String.format("{\u271b:(%d.%d):%s:%s:%s}", this.loopIndex, this.curveIndex, this.point, this.border, this.borderPointType);
    }

    /**
     * Equality ignores loop and curve indices and the crossing mask; only position, border and
     * point type decide.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      BorderPoint that = (BorderPoint) o;

      return  this.borderPointType == that.borderPointType && point.equals(that.point) &&this.border == that.border;
    }

    @Override
    public int hashCode() {
      return Objects.hash(point, border, borderPointType);
    }
  }

  /**
   * Enumeration of all border point types.
   */
  public enum BorderPointType {
    EnteringBorder,
    LeavingBorder;

    @NotNull
    public static final Indexable<BorderPointType> VALUES = Indexable.viewArray(values());

    @Nullable
    public static BorderPointType fromInternal(int internal) {
      return Enums.getEnumFromOrdinal(VALUES, internal);
    }

    @NotNull
    public static BorderPointType fromInternal(int internal, @NotNull BorderPointType replacement) {
      return Enums.getEnumFromOrdinal(VALUES, internal, replacement);
    }
  }

  /**
   * Definition of a point that is on a singularity.
   */
  private static class SingularityPoint extends MappedPoint {
    /**
     * The singularity this point stands for; equality and the marker point both come from it.
     */
    @NotNull
    private final Singularity singularity;
    /**
     * Null for intersection singularities, in which case getBorder throws.
     */
    @Nullable
    private final Border border;

    SingularityPoint(final int loopIndex,
               final int curveIndex,
               @NotNull final ParametricCurve<?, ?, ?, IPoint3D, IVector3D> curve,
               final double uCurve,
               @NotNull final IPoint3D spacePoint,
               @NotNull Singularity singularity,
               @Nullable Border border) {
      super(loopIndex, curveIndex, curve, uCurve, spacePoint);
      this.singularity = singularity;
      this.border = border;
    }

    SingularityPoint(@NotNull final MappedPoint mappedPoint,
                     @NotNull Singularity singularity,
                     @NotNull Border border) {
      super(mappedPoint);
      this.singularity = singularity;
      this.border = border;
    }

    @NotNull
    @Override
    public MapType getMapType() {
      return MapType.Singularity;
    }

    /**
     * Has no single UV position; callers use getMarkerPoint or getPointWhenComingFrom instead.
     */
    @NotNull
    @Override
    public IPoint2D getPoint() {
      throw new UnsupportedOperationException("No point for singularity!");
    }

    @NotNull
    @Override
    public IPoint2D getMarkerPoint() {
      return singularity.getMidPoint();
    }

    /**
     * The UV point depends on the direction of approach, given by the previous point.
     */
    @NotNull
    @Override
    public IPoint2D getPointWhenComingFrom(@NotNull IPoint2D previousPoint, boolean ccw) {
      return singularity.getAssociatedPoint(previousPoint);
    }

    @NotNull
    @Override
    public EnumBitMask<CrossingType> getCrossingType() {
      return CrossingType.NONE;
    }

    @NotNull
    @Override
    public Border getBorder() {
      if (border == null) {
        throw new MappingException("Border requested on singularity which does not (yet) have one!");
      }
      return border;
    }

    @Override
    public boolean isSingularity() {
      return true;
    }

    @NotNull
    @Override
    public Singularity getSingularity() {
      return this.singularity;
    }

    /**
     * Evaluates the surface at the start corner of the singularity's parameter rectangle.
     */
    @NotNull
    @Override
    public IPoint3D calcPoint3D(@NotNull NurbsSurface<?, ?, ?> surface) {
      return surface.calcPoint3D(this.singularity.getIntervalU().getStart(), this.singularity.getIntervalV().getStart());
    }

    @Override
    public String toString() {
      return String.format("{\u2299:(%d.%d):%s|%s:%s}", this.loopIndex, this.curveIndex, this.singularity.getType(), this.singularity.getIntervalU(), this.singularity.getIntervalV());
    }

    /**
     * Only the singularity is compared, so points of the same singularity from different curves or
     * loops are equal.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      SingularityPoint that = (SingularityPoint) o;

      return this.singularity.equals(that.singularity);
    }

    @Override
    public int hashCode() {
      return Objects.hash(singularity);
    }
  }

  /**
   * Default implementation of a point that lies quite normal in the parameter space.
   */
  private static class NormalPoint extends MappedPoint {
    @NotNull
    private final IPoint2D point;

    NormalPoint(final int loopIndex,
                final int curveIndex,
                @NotNull final ParametricCurve<?, ?, ?, IPoint3D, IVector3D> curve,
                final double uCurve,
                @NotNull final IPoint3D spacePoint,
                final double x, final double y) {
      super(loopIndex, curveIndex, curve, uCurve, spacePoint);
      this.point = IPoint2D.view(x, y);
    }

    NormalPoint(final int loopIndex,
                final int curveIndex,
                @NotNull final ParametricCurve<?, ?, ?, IPoint3D, IVector3D> curve,
                final double uCurve,
                @NotNull final IPoint3D spacePoint,
                @NotNull final IPoint2D point) {
      super(loopIndex, curveIndex, curve, uCurve, spacePoint);
      this.point = point.getCopy();
    }

    NormalPoint(@NotNull final MappedPoint mappedPoint,
                final double x, final double y) {
      super(mappedPoint);
      this.point = IPoint2D.view(x, y);
    }

    NormalPoint(@NotNull final MappedPoint mappedPoint,
                @NotNull final IPoint2D point) {
      super(mappedPoint);
      this.point = point.getCopy();
    }

    @NotNull
    @Override
    public MapType getMapType() {
      return MapType.Normal;
    }

    @Override
    public boolean isNormal() {
      return true;
    }

    @NotNull
    @Override
    public IPoint2D getPoint() {
      return this.point;
    }

    @NotNull
    @Override
    public IPoint2D getPointWhenComingFrom(@NotNull IPoint2D previousPoint, boolean ccw) {
      return point;
    }

    @NotNull
    @Override
    public IPoint3D calcPoint3D(@NotNull NurbsSurface<?, ?, ?> surface) {
      return surface.calcPoint3D(this.point.getX(), this.point.getY());
    }

    @NotNull
    @Override
    public EnumBitMask<CrossingType> getCrossingType() {
      return CrossingType.NONE;
    }

    @Override
    public String toString() {
      return String.format("{\u00b7:(%d.%d):%s}", this.loopIndex, this.curveIndex, this.point);
    }

    /**
     * Points are equal only within the same loop and curve, so identical positions from different
     * curves stay separate.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      NormalPoint that = (NormalPoint) o;
      return this.loopIndex == that.loopIndex && this.curveIndex == that.curveIndex && this.point.equals(that.point);
    }

    @Override
    public int hashCode() {
      return Objects.hash(loopIndex, curveIndex, point);
    }
  }

  /**
   * Definition of a point on a generated patch curve.
   */
  private static class PatchPoint extends MappedPoint {
    /**
     * The UV patch curve; the 3D curve passed to the superclass is its image on the surface.
     */
    @NotNull
    private final ParametricCurve<?, ?, ?, IPoint2D, IVector2D> paramCurve;
    @NotNull
    private final IPoint2D point;

    /**
     * The 3D space point is evaluated on the 3D patch curve at uCurve.
     */
    PatchPoint(final int loopIndex,
               final int curveIndex,
               @NotNull final ParametricCurve<?, ?, ?, IPoint3D, IVector3D> curve,
               @NotNull final ParametricCurve<?, ?, ?, IPoint2D, IVector2D> paramCurve,
               final double uCurve,
               @NotNull IPoint2D point) {
      super(loopIndex, curveIndex, curve, uCurve, curve.calcPoint3D(uCurve));
      this.paramCurve = paramCurve;
      this.point = point;
    }

    @NotNull
    @Override
    public MapType getMapType() {
      return MapType.Patched;
    }

    @NotNull
    @Override
    public IPoint2D getPoint() {
      return this.point;
    }

    @NotNull
    @Override
    public IPoint2D getPointWhenComingFrom(@NotNull IPoint2D previousPoint, boolean ccw) {
      return this.point;
    }

    @NotNull
    @Override
    public IPoint3D calcPoint3D(@NotNull NurbsSurface<?, ?, ?> surface) {
      return surface.calcPoint3D(this.point);
    }

    @NotNull
    @Override
    public EnumBitMask<CrossingType> getCrossingType() {
      return CrossingType.NONE;
    }

    @Override
    public boolean isPatch() {
      return true;
    }

    @Override
    public String toString() {
      return String.format("{~:(%d.%d):%s}", this.loopIndex, this.curveIndex, this.point);
    }

    /**
     * Compares the UV patch curve and the position; instanceof also admits subclasses.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof PatchPoint)) return false;
      PatchPoint that = (PatchPoint) o;
      return this.paramCurve.equals(that.paramCurve) && point.equals(that.point);
    }

    @Override
    public int hashCode() {
      return Objects.hash(this.paramCurve, point);
    }
  }

  /**
   * Point sampled from a predefined UV curve. getCurve still returns the original 3D curve, while
   * the stored parameter is the fit parameter on the predefined curve.
   */
  private static class PredefinedPoint extends MappedPoint {
    @NotNull private final ParametricCurve<?, ?, ?, IPoint2D, IVector2D> predefinedCurve;
    @NotNull private final IPoint2D point;

    /**
     * The provider must have a predefined mapped curve; requireNonNull throws otherwise.
     */
    public PredefinedPoint(final int loopIndex,
                           final int curveIndex,
                           @NotNull MapCurveProvider curveProvider,
                           final double uCurve,
                           @NotNull final IPoint3D spacePoint,
                           @NotNull IPoint2D point) {
      super(loopIndex, curveIndex, curveProvider.getOriginalCurve(), uCurve, spacePoint);
      this.predefinedCurve = Objects.requireNonNull(curveProvider.getPredefinedMappedCurve());
      this.point = point;
    }
    PredefinedPoint(final int loopIndex,
                    final int curveIndex,
                    @NotNull final ParametricCurve<?, ?, ?, IPoint3D, IVector3D> curve,
                    @NotNull final ParametricCurve<?, ?, ?, IPoint2D, IVector2D> predefinedCurve,
                    final double uCurve,
                    @NotNull IPoint2D point) {
      super(loopIndex, curveIndex, curve, uCurve, curve.calcPoint3D(uCurve));
      this.predefinedCurve = predefinedCurve;
      this.point = point;
    }

    @NotNull
    @Override
    public MapType getMapType() {
      return MapType.Predefined;
    }

    @NotNull
    @Override
    public IPoint2D getPoint() {
      return this.point;
    }

    @NotNull
    @Override
    public IPoint2D getPointWhenComingFrom(@NotNull IPoint2D previousPoint, boolean ccw) {
      return this.point;
    }

    @NotNull
    @Override
    public IPoint3D calcPoint3D(@NotNull NurbsSurface<?, ?, ?> surface) {
      return surface.calcPoint3D(this.point);
    }

    @NotNull
    @Override
    public EnumBitMask<CrossingType> getCrossingType() {
      return CrossingType.NONE;
    }

    @Override
    public String toString() {
      return String.format("{@:(%d.%d):%s}", this.loopIndex, this.curveIndex, this.point);
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof PredefinedPoint)) return false;
      PredefinedPoint that = (PredefinedPoint) o;
      return this.predefinedCurve.equals(that.predefinedCurve) && point.equals(that.point);
    }

    @Override
    public int hashCode() {
      return Objects.hash(this.predefinedCurve, point);
    }
  }

  /**
   * For a surface point gives the origin.
   */
  public static abstract class MappedPoint {
    /** The loop index. */
    protected final int loopIndex;
    /** The curve index. */
    protected final int curveIndex;
    /** The curve this point comes from */
    @NotNull
    protected final ParametricCurve<?, ?, ?, IPoint3D, IVector3D> curve;
    /** The curve parameter of this point. */
    protected final double uCurve;
    /** The space point on the surface. */
    @NotNull
    protected final IPoint3D spacePoint;
    /** The associated point item */
    private transient MappedPointItem associatedPointItem;

    /**
     * The associated item stays unset until a MappedPointItem attaches this point.
     */
    MappedPoint(int loopIndex, int curveIndex, @NotNull ParametricCurve<?, ?, ?, IPoint3D, IVector3D> curve,
                double uCurve, @NotNull IPoint3D spacePoint) {
      this.loopIndex = loopIndex;
      this.curveIndex = curveIndex;
      this.curve = curve;
      this.uCurve = uCurve;
      this.spacePoint = spacePoint;
    }

    /**
     * Copy constructor: it keeps the origin data but not the associated item, which the new owner
     * sets on attach.
     */
    MappedPoint(@NotNull MappedPoint mappedPos) {
      this.loopIndex = mappedPos.loopIndex;
      this.curveIndex = mappedPos.curveIndex;
      this.curve = mappedPos.curve;
      this.uCurve = mappedPos.uCurve;
      this.spacePoint = mappedPos.spacePoint;
    }

    public int getLoopIndex() {
      return this.loopIndex;
    }

    public int getCurveIndex() {
      return this.curveIndex;
    }

    @NotNull
    public abstract MapType getMapType();

    /**
     * BorderPoint overrides this; for other points it throws.
     */
    @NotNull
    public BorderPointType getBorderPointType() {
      throw new MappingException("getBorderPointType() called on non-border!");
    }

    @NotNull
    public abstract IPoint2D getPoint();

    /**
     * Singularity points override this with the singularity midpoint, so bounds computations can
     * include them.
     */
    @NotNull
    public IPoint2D getMarkerPoint() {
      return getPoint();
    }

    /**
     * Returns the UV position to use when the polygon arrives from previousPoint; only
     * singularities make it depend on that point.
     */
    @NotNull
    public abstract IPoint2D getPointWhenComingFrom(@NotNull IPoint2D previousPoint, boolean ccw);

    /**
     * Gets the {@link Singularity} represented by this point.
     * @return the {@link Singularity}
     * @throws IllegalStateException if this is not a singularity
     */
    @NotNull
    public Singularity getSingularity() {
      throw new IllegalStateException("This is not a SingularityPoint!");
    }

    @NotNull
    public abstract IPoint3D calcPoint3D(@NotNull NurbsSurface<?, ?, ?> surface);

    /**
     * Gets the original 3D curve this point comes from.
     * @return the original 3D curve
     */
    @NotNull
    public ParametricCurve<?, ?, ?, IPoint3D, IVector3D> getCurve() {
      return this.curve;
    }

    /**
     * Gets the parameter on the 3D curve that is represented by this point.
     * @return the curve parameter
     */
    public double getCurveParam() {
      return uCurve;
    }

    /**
     * Gets the 3D space point represented by this point.
     * @return the 3D point in space the represents this point
     */
    @NotNull
    public IPoint3D getSpacePoint() {
      return spacePoint;
    }

    /**
     * Checks whether this point is a normal point. If normal, the value can be obtained using {@link #getPoint()}.
     * @return {@code true} if this point is a normal point
     * @see #getPoint()
     */
    public boolean isNormal() {
      return false;
    }

    /**
     * Checks whether this point is a border point.
     * @return {@code true} if this point is a border point
     * @see #asBorderPoint()
     */
    public boolean isBorder() {
      return false;
    }

    /**
     * Checks whether this is a point on a generated parametric patch curve.
     * @return {@code true} if this is a patch curve point
     */
    public boolean isPatch() {
      return false;
    }

    /**
     * Gets the {@link Border} this point is on.
     * @return the border
     * @throws MappingException for points which have no border
     */
    @NotNull
    public Border getBorder() {
      throw new MappingException("Called getBorder() on non-border!");
    }

    /**
     * Gets the crossing type this point represents.
     * @return the crossing type
     */
    @NotNull
    public abstract EnumBitMask<CrossingType> getCrossingType();

    /**
     * Checks whether this point represents a singularity.
     * @return {@code true} if this is a singularity.
     * @see #getSingularity()
     */
    public boolean isSingularity() {
      return false;
    }

    /**
     * Checks whether this point represents a border crossing point that enters or leave the parameter space.
     * @return {@code true} if this is a border-in-out point
     * @see #getCrossingType()
     */
    public boolean isBorderInOut() {
      return false;
    }

    /**
     * This method will be called by {@link MappedPointItem}, when this is associated with that item.
     * @param associatedPointItem the associated item
     */
    public void attach(@NotNull MappedPointItem associatedPointItem) {
      this.associatedPointItem = associatedPointItem;
    }

    /**
     * This method will be called by {@link MappedPointItem}, when the item's value is exchanged.
     */
    public void detach() {
      this.associatedPointItem = null;
    }

    /**
     * Gets the associated point item.
     * @return the associated point item
     */
    public MappedPointItem getAssociatedPointItem() {
      return associatedPointItem;
    }

    /**
     * Gets the associated point. This is a short-cut for <code>getAssociatedPointItem().getValue()</code>.
     * @return the point, or {@code null} if not attached.
     * @see #getAssociatedPointItem()
     */
    @Nullable
    public MappedPoint getAssociatedPoint() {
      return this.associatedPointItem != null ? this.associatedPointItem.getValue() : null;
    }

    /**
     * Returns this object as border point.
     * @return this object
     * @throws MappingException if this is not a border point
     */
    @NotNull
    public BorderPoint asBorderPoint() {
      throw new MappingException("Not a border point: %s!", this);
    }
  }

  /**
   * An item in a sequence of {@link MappedPoint}s.
   */
  public static class MappedPointItem extends BasicLoop.Item<MappedPointItem> {
    /**
     * Replaced only through exchangeValue, which keeps the point's back reference in step.
     */
    @NotNull
    private MappedPoint mappedPoint;

    /**
     * Attaching sets the point's back reference, which handleCrossingLoops uses to get from a
     * border point to its position in a loop.
     */
    public MappedPointItem(@NotNull final MappedPoint mappedPoint, @NotNull BasicLoop<MappedPointItem> loop, @Nullable MappedPointItem prev, @Nullable MappedPointItem next) {
      super(loop, prev, next);
      this.mappedPoint = mappedPoint;
      mappedPoint.attach(this);
    }

    @NotNull
    public MappedPoint getValue() {
      return mappedPoint;
    }

    /**
     * The old point is detached first, so its getAssociatedPointItem no longer reports this item.
     */
    public void exchangeValue(@NotNull final MappedPoint point) {
      mappedPoint.detach();
      mappedPoint = point;
      point.attach(this);
    }

    public void normalize(@NotNull KnotVector ku, @NotNull KnotVector kv) {
      // nothing to do
    }

    /**
     * Items compare by their points, so two items holding equal points are equal regardless of
     * their position in the loop.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      MappedPointItem that = (MappedPointItem) o;
      return mappedPoint.equals(that.mappedPoint);
    }

    @Override
    public int hashCode() {
      return Objects.hash(mappedPoint);
    }

    @Override
    public String toString() {
      return mappedPoint.toString();
    }
  }

  /**
   * Top-level-groups of different possibilities to get a {@link MappedPoint}.
   */
  public enum MapType {
    /** Mapped point came from a predefined mapped curve. */
    Predefined,
    /** Mapped point came from "normal" curve mapping. */
    Normal,
    /** Mapped point came from a {@link Singularity}. */
    Singularity,
    /** Mapped point came from crossing a border of the parameter space. */
    Border,
    /** The point comes from some patch added to fix possible gaps in the mapped polygon. */
    Patched
  }

  /** Various parameters used during the mapping process. */
  private static class MappingParams {
    /** Target accuracy of the resulting mapped curve approximation. */
    @NotNull
    final Accuracy accuracy;
    /** Maximum allowed squared distance from points to the surface. */
    final double maxDistSquared;
    /** The minimal value for U at borders. */
    final double minBorderU;
    /** The maximal value for U at borders. */
    final double maxBorderU;
    /** Epsilon value for snapping to minimal border value for U. */
    final double minEpsU;
    /** Epsilon value for snapping to maximal border value for U. */
    final double maxEpsU;
    /** The minimal value for V at borders. */
    final double minBorderV;
    /** The maximal value for V at borders. */
    final double maxBorderV;
    /** Epsilon value for snapping to minimal border value for V. */
    final double minEpsV;
    /** Epsilon value for snapping to maximal border value for V. */
    final double maxEpsV;

    MappingParams(final @NotNull Accuracy accuracy,
                  final double maxDistSquared,
                  final double minBorderU,
                  final double maxBorderU,
                  final double minEpsU,
                  final double maxEpsU,
                  final double minBorderV,
                  final double maxBorderV,
                  final double minEpsV,
                  final double maxEpsV) {
      this.accuracy = accuracy;
      this.maxDistSquared = maxDistSquared;
      this.minBorderU = minBorderU;
      this.maxBorderU = maxBorderU;
      this.minEpsU = minEpsU;
      this.maxEpsU = maxEpsU;
      this.minBorderV = minBorderV;
      this.maxBorderV = maxBorderV;
      this.minEpsV = minEpsV;
      this.maxEpsV = maxEpsV;
    }
  }
}
