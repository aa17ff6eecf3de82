/*
 * Defines the NURBS surface contract: a knot vector in each parametric direction plus a control
 * mesh, with queries for singularities, range and period adaptation, knot insertion,
 * transformation, point projection and mapping of curves into parameter space. The point-based
 * overloads are default methods that unpack the point and call the (u, v) variants.
 * withPartialRanges returns a lightweight view that narrows the parameter ranges but sends every
 * evaluation back to the enclosing surface. That view's toBasicSurface turns it into a standalone
 * surface through knot insertion and sub-mesh extraction. storeXml and fromXmlElement use one
 * element layout: the surface tag with version and normal inversion, the U then V knot vectors,
 * the control mesh, a singularities wrapper and optional tailoring.
 */
package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Countable;
import de.torrino.generics.Indexable;
import de.torrino.generics.Types;
import de.torrino.geom.Accuracy;
import de.torrino.geom.BasicInterval;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.Interval;
import de.torrino.geom.VariableBounds3D;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.io.xml.SimpleXmlWriter;
import de.torrino.io.xml.XmlTool;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.Coordinates2D;
import de.torrino.trafo.HomCoords3D;
import de.torrino.trafo.IHomCoords3D;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.MutableCoordinates;
import de.torrino.trafo.Point2D;
import de.torrino.trafo.Transformation3D;

import java.awt.Shape;
import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Basic Interface for a NURBS surface.
 *
 */
public interface BasicNurbsSurface<P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates> extends NurbsSurface<P, MP, D> {

    /**
     * Gets the type of a singularity that is located at the given parametric position (if any).
     *
     * @param u the parameter on the U-axis
     * @param v the parameter on the V-axis
     * @return the singularity type of the singularity located at this parametric position, otherwise {@code null}.
     * @see #getSingularity(Coordinates2D, Accuracy)
     */
    @Nullable Singularity.Type getSingularityType(double u, double v);

    /**
     * Gets the type of a singularity that is located at the given parametric position (if any).
     *
     * @param point the parametric position
     * @return the singularity type of the singularity located at this parametric position, otherwise {@code null}.
     * @see #getSingularity(Coordinates2D, Accuracy)
     */
    default @Nullable Singularity.Type getSingularityType(@NotNull Coordinates2D point) {
        // The point's X coordinate is taken as u and its Y coordinate as v, the same mapping the
        // other Coordinates2D overloads use.
        return this.getSingularityType(point.getX(), point.getY());
    }

    /**
     * Gets the type of a singularity that is located at the given parametric position (if any).
     *
     * @param u        the parameter on the U-axis
     * @param v        the parameter on the V-axis
     * @param accuracy the accuracy
     * @return the singularity type of the singularity located at this parametric position, otherwise {@code null}.
     */
    @Nullable Singularity.Type getSingularityType(double u, double v, @NotNull Accuracy accuracy);

    /**
     * Gets the type of a singularity that is located at the given parametric position (if any).
     *
     * @param point    the parametric position
     * @param accuracy the accuracy
     * @return the singularity type of the singularity located at this parametric position, otherwise {@code null}.
     */
    default @Nullable Singularity.Type getSingularityType(@NotNull Coordinates2D point, @NotNull Accuracy accuracy) {
        return this.getSingularityType(point.getX(), point.getY(), accuracy);
    }

    /**
     * Gets the singularity type and location (if any) based on the given parametric position.
     *
     * @param u        the parameter on the U-axis
     * @param v        the parameter on the V-axis
     * @param accuracy the accuracy
     * @return a singularity info containing singularity type and location of the singularity located at this parametric position,
     * or {@code null} if there is no singularity at this position.
     */
    @Nullable Singularity getSingularity(double u, double v, @NotNull Accuracy accuracy);

    /**
     * Gets the singularity type and location (if any) based on the given parametric position.
     *
     * @param point    the parametric position
     * @param accuracy the accuracy
     * @return a singularity info containing singularity type and location of the singularity located at this parametric position,
     * or {@code null} if there is no singularity at this position.
     */
    default @Nullable Singularity getSingularity(@NotNull Coordinates2D point, @NotNull Accuracy accuracy) {
        // Same unpacking as the type-only lookup, so a point and its (u, v) pair always give the
        // same singularity result.
        return this.getSingularity(point.getX(), point.getY(), accuracy);
    }

    @Override
    boolean hasInverseOrientation();

    /**
     * The flag is tri-state and null is a legal value. storeXml writes it as the norm_inv
     * attribute, and fromXmlElement reads it back with a tri-state reader, so null, true and false
     * all survive a round trip.
     */
    void setNormalInversion(@Nullable Boolean inversion);

    @Nullable Boolean getNormalInversion();

    void addSingularity(@NotNull Singularity singularity);

    /**
     * Null means the surface has no tailoring. storeXml then leaves out the tailoring element, and
     * the partial-range view skips restricting it.
     */
    @Nullable SurfaceTailoring getSurfaceTailoring();

    @NotNull BasicNurbsSurface<P, MP, D> withAdaptedURange(double uMin, double uMax);

    @NotNull BasicNurbsSurface<P, MP, D> withAdaptedURange(@NotNull Interval range);

    @NotNull BasicNurbsSurface<P, MP, D> withAdaptedVRange(double vMin, double vMax);

    @NotNull BasicNurbsSurface<P, MP, D> withAdaptedVRange(@NotNull Interval range);

    @NotNull BasicNurbsSurface<P, MP, D> withAdaptedKnotRanges(@NotNull Interval rangeU, @NotNull Interval rangeV);

    @NotNull BasicNurbsSurface<P, MP, D> withUPeriod(@Nullable Interval period);

    @NotNull BasicNurbsSurface<P, MP, D> withVPeriod(@Nullable Interval period);

    @NotNull BasicNurbsSurface<P, MP, D> withPeriods(@Nullable Interval periodU, @Nullable Interval periodV);

    @NotNull BasicNurbsSurface<P, MP, D> withAdaptedKnotRanges(double uMin, double uMax, double vMin, double vMax);

    /**
     * A basic surface is already in the required form, so no conversion is done. Only the
     * partial-range view below overrides this with real work.
     */
    @Override
    default @NotNull BasicNurbsSurface<P, MP, D> toBasicSurface() {
        return this;
    }

    /**
     * @return the u-v-swapped transposed version of this surface.
     */
    @Override
    @NotNull BasicNurbsSurface<P, MP, D> transposed();

    /**
     * The partial-range view calls this with repeats equal to the U degree to place each new range
     * bound as a knot before it cuts out the sub-mesh.
     */
    @Override
    @NotNull BasicNurbsSurface<P, MP, D> performKnotInsertionU(double u, int repeats);

    @Override
    @NotNull BasicNurbsSurface<P, MP, D> performKnotInsertionV(double v, int repeats);

    @Override
    @NotNull BasicNurbsSurface<P, MP, D> transformed(@NotNull Transformation3D transformation);

    /**
     * Unlike transformed, the result's coordinate types are wildcards, because the transformation
     * may change the coordinate kind.
     */
    @Override
    @NotNull BasicNurbsSurface<?, ?, ?> transformed3D(@NotNull Transformation3D transformation);

    /**
     * The result always uses homogeneous 3D coordinates, whatever P was before.
     */
    @Override
    @NotNull BasicNurbsSurface<IHomCoords3D, HomCoords3D, IHomCoords3D> projected(@NotNull Transformation3D transformation);

    /**
     * Returns a ProjectionInfo, the type the project(ProjectionInfo ...) overloads take as their
     * starting point.
     */
    @NotNull ProjectionInfo findStartInfo(@NotNull IPoint3D point);

    @NotNull ProjectionInfo findStartInfo(@NotNull IPoint3D point, @NotNull SquaredDistanceFunction distanceFunction);

    /**
     * Builds a restricted view rather than a new surface. The bounds must be strictly ordered, an
     * unchanged pair of ranges returns this surface, and each bound must pass the knot vector's
     * range test. For example, on a surface with u in [0, 4], a request for u in [1, 3] with v
     * unchanged gives a view with uKept false and vKept true.
     */
    @Override
    default @NotNull NurbsSurface<P, MP, D> withPartialRanges(double uMin, double uMax, double vMin, double vMax) {
        // The comparisons are strict, so equal bounds such as uMin == uMax == 2 throw rather than
        // giving a degenerate range.
        if (uMin >= uMax) {
            throw new IllegalArgumentException("uMax has to be greater than uMin!");
        } else if (vMin >= vMax) {
            throw new IllegalArgumentException("vMax has to be greater than vMin!");
        }
        final Interval parameterIntervalU = new BasicInterval(uMin, uMax);
        final Interval parameterIntervalV = new BasicInterval(vMin, vMax);

        // The two flags are captured by the view. For each direction they decide whether
        // isValidParameter tests against the full knot vector or against the narrowed interval.
        final boolean uKept = Interval.equals(parameterIntervalU, this.getParameterIntervalU());
        final boolean vKept = Interval.equals(parameterIntervalV, this.getParameterIntervalV());
        if (uKept && vKept) {
            return this;
        }

        // These range checks come after the early return, so a request that matches the current
        // ranges never reaches the knot vectors.
        final KnotVector uKnots = this.getKnotVectorU();
        if (!uKnots.isInRange(uMin)) {
            throw new IllegalArgumentException("uMin not in parameter range!");
        }
        if (!uKnots.isInRange(uMax)) {
            throw new IllegalArgumentException("uMax not in parameter range!");
        }
        final KnotVector vKnots = this.getKnotVectorV();
        if (!vKnots.isInRange(vMin)) {
            throw new IllegalArgumentException("vMin not in parameter range!");
        }
        if (!vKnots.isInRange(vMax)) {
            throw new IllegalArgumentException("vMax not in parameter range!");
        }

        // These are the intervals the view reports and uses to clip singularities. They have the
        // same bounds as the pair built above.
        final Interval newIntervalU = new BasicInterval(uMin, uMax);
        final Interval newIntervalV = new BasicInterval(vMin, vMax);

        // The view owns no geometry. Knot vectors, control mesh and evaluation are all read from
        // the enclosing surface at call time, and only the two intervals and the kept flags are
        // its own.
        return new NurbsSurface<P, MP, D>() {
            @Override
            public @NotNull KnotVector getKnotVectorU() {
                return BasicNurbsSurface.this.getKnotVectorU();
            }

            @Override
            public @NotNull KnotVector getKnotVectorV() {
                return BasicNurbsSurface.this.getKnotVectorV();
            }

            @Override
            public @NotNull Interval getParameterIntervalU() {
                return newIntervalU;
            }

            @Override
            public @NotNull Interval getParameterIntervalV() {
                return newIntervalV;
            }

            // In a direction that is kept, any value in the knot range passes. In a narrowed
            // direction only values inside the new interval pass. With the example above, u = 3.5
            // fails and any v in the original range succeeds.
            @Override
            public boolean isValidParameter(double u, double v) {
                return (uKept ? uKnots.isInRange(u) : newIntervalU.contains(u))
                    && (vKept ? vKnots.isInRange(v) : newIntervalV.contains(v));
            }

            @Override
            public @NotNull ControlMesh<P, MP, D> getControlMesh() {
                return BasicNurbsSurface.this.getControlMesh();
            }

            // Tests u against the narrowed bounds uMin..uMax rather than the full knot range,
            // handing the U degree and period to the static range test. A value outside throws
            // IllegalArgumentException.
            private void checkParameterU(double u) {
                if (!KnotVector.isInRange(uKnots.getDegree(), u, uMin, uMax, uKnots.getPeriod())) {
                    throw new IllegalArgumentException("Parameter u is out of range!");
                }
            }

            private void checkParameterV(double v) {
                if (!KnotVector.isInRange(vKnots.getDegree(), v, vMin, vMax, vKnots.getPeriod())) {
                    throw new IllegalArgumentException("Parameter c is out of range!");
                }
            }

            // U is checked before V, so when both are out of range the exception reports the U
            // parameter.
            private void checkParameter(double u, double v) {
                this.checkParameterU(u);
                this.checkParameterV(v);
            }

            // Evaluation is not reparametrized: after the check, (u, v) gives exactly the point
            // the enclosing surface gives at the same parameters.
            @Override
            public @NotNull P calcPoint(double u, double v) {
                this.checkParameter(u, v);
                return BasicNurbsSurface.this.calcPoint(u, v);
            }

            // Turns the view into a standalone surface in two stages. First, each bound that
            // differs from the knot vector's interval end is inserted degree times. Then the
            // control points and knots between the bounds are cut out of the refined surface.
            @Override
            public @NotNull BasicNurbsSurface<P, MP, D> toBasicSurface() {
                final KnotVector knotVectorU = this.getKnotVectorU();
                final Interval parameterInterval = knotVectorU.getParameterInterval();
                // Starts from the enclosing surface. Each insertion returns a new surface, which
                // replaces the current one, so the insertions pile up in U then V order.
                BasicNurbsSurface powaStar = BasicNurbsSurface.this;
                final int degreeU = knotVectorU.getDegree();
                // An exact comparison is used, so a bound that already equals the interval start
                // or end gets no insertion.
                if (uMin != parameterInterval.getStart()) {
                    // insert knot
                    powaStar = powaStar.performKnotInsertionU(uMin, degreeU);
                }
                if (uMax != parameterInterval.getEnd()) {
                    // insert knot
                    powaStar = powaStar.performKnotInsertionU(uMax, degreeU);
                }
                final KnotVector knotVectorV = this.getKnotVectorV();
                final Interval parameterInterval1 = knotVectorV.getParameterInterval();
                final int degreeV = knotVectorV.getDegree();
                if (vMin != parameterInterval1.getStart()) {
                    // insert knot
                    powaStar = powaStar.performKnotInsertionV(vMin, degreeV);
                }
                if (vMax != parameterInterval1.getEnd()) {
                    // insert knot
                    powaStar = powaStar.performKnotInsertionV(vMax, degreeV);
                }
                // The knot vectors are read again after insertion because the span indices below
                // must refer to the refined knots, not the original ones.
                final KnotVector newKnotsU = powaStar.getKnotVectorU();
                final KnotVector newKnotsV = powaStar.getKnotVectorV();
                // powaStar is now equivalent to BasicNurbsSurface.this
                final int s0, s1;
                // s0 and s1 are the spans holding the U bounds in the refined vector. s0 - degreeU
                // is the first control column that affects uMin.
                s0 = newKnotsU.findSpan(uMin);
                s1 = newKnotsU.findSpan(uMax);

                final int k0, k1;
                k0 = newKnotsV.findSpan(vMin);
                k1 = newKnotsV.findSpan(vMax);

                // The extracted rows and columns are wrapped in an ImmutableControlMesh before
                // they are handed to the new surface.
                final ControlMesh mesh = new ImmutableControlMesh<>(powaStar.getControlMesh().subMesh(s0 - degreeU, s1, k0 - degreeV, k1));

                // The knot count is the mesh size plus degree plus one, with uMin at the front and
                // uMax at the end. For example, sizeU 4 and degreeU 2 give 7 knots: uMin, five
                // values copied from knots[s0 - 1] through knots[s0 + 3], then uMax.
                double[] newKnotsPartU = new double[mesh.getSizeU() + degreeU + 1];
                newKnotsPartU[0] = uMin;
                System.arraycopy(newKnotsU.knots, s0 - degreeU + 1, newKnotsPartU, 1, newKnotsPartU.length - 2);
                newKnotsPartU[newKnotsPartU.length - 1] = uMax;

                // The V knots are built the same way from k0 and vMin/vMax. The copy starts at k0
                // - degreeV + 1, matching the first mesh row taken.
                double[] newKnotsPartV = new double[mesh.getSizeV() + degreeV + 1];
                newKnotsPartV[0] = vMin;
                System.arraycopy(newKnotsV.knots, k0 - degreeV + 1, newKnotsPartV, 1, newKnotsPartV.length - 2);
                newKnotsPartV[newKnotsPartV.length - 1] = vMax;

                // Tailoring and normal inversion come from the refined surface. The periods come
                // from the original knot vectors, and the singularities are the view's own clipped
                // list.
                final SurfaceTailoring tailoring = powaStar.getSurfaceTailoring();
                final Boolean normalInversion = powaStar.getNormalInversion();
                return new ConcreteNurbsSurface<>(mesh, new KnotVector(degreeU, uKnots.getPeriod(), newKnotsPartU), new KnotVector(degreeV, vKnots.getPeriod(), newKnotsPartV),
                    tailoring != null ? tailoring.restrictedTo(new BasicInterval(uMin, uMax), new BasicInterval(vMin, vMax)) : null,
                    this.getSingularities(), normalInversion);
            }

            // Narrows the view further by checking the new bounds against the view's intervals and
            // then asking the enclosing surface for the final range. The result wraps the
            // enclosing surface rather than this view. The early return compares the view's
            // intervals with those of the enclosing surface, not with the requested bounds.
            @Override
            public @NotNull NurbsSurface<P, MP, D> withPartialRanges(double minU, double maxU, double minV, double maxV) {
                if (minU >= maxU) {
                    throw new IllegalArgumentException("uMax has to be greater than uMin!");
                } else if (minV >= maxV) {
                    throw new IllegalArgumentException("vMax has to be greater than vMin!");
                }
                final Interval parameterIntervalU1 = this.getParameterIntervalU();
                final Interval parameterIntervalV1 = this.getParameterIntervalV();

                if (Interval.equals(parameterIntervalU1, BasicNurbsSurface.this.getParameterIntervalU()) && Interval.equals(parameterIntervalV1, BasicNurbsSurface.this.getParameterIntervalV())) {
                    return this;
                }

                final KnotVector knotVectorU1 = getKnotVectorU();
                // These range checks use the view's own start and end values together with the U
                // degree and period, so a bound outside the current restriction is rejected even
                // if the full knot vector contains it.
                if (!KnotVector.isInRange(knotVectorU1.getDegree(), minU, newIntervalU.getStart(), newIntervalU.getEnd(), knotVectorU1.getPeriod())) {
                    throw new IllegalArgumentException("uMin not in parameter range!");
                }
                if (!KnotVector.isInRange(knotVectorU1.getDegree(), maxU, newIntervalU.getStart(), newIntervalU.getEnd(), knotVectorU1.getPeriod())) {
                    throw new IllegalArgumentException("uMax not in parameter range!");
                }
                final KnotVector knotVectorV1 = getKnotVectorV();
                if (!KnotVector.isInRange(knotVectorV1.getDegree(), minV, newIntervalV.getStart(), newIntervalV.getEnd(), knotVectorV1.getPeriod())) {
                    throw new IllegalArgumentException("vMin not in parameter range!");
                }
                if (!KnotVector.isInRange(knotVectorV1.getDegree(), maxV, newIntervalV.getStart(), newIntervalV.getEnd(), knotVectorV1.getPeriod())) {
                    throw new IllegalArgumentException("vMax not in parameter range!");
                }

                return BasicNurbsSurface.this.withPartialRanges(minU, maxU, minV, maxV);
            }

            // The check comes first, so derivatives are only computed inside the narrowed range.
            // The order k is passed through unchanged.
            @Override
            public @NotNull PointAndDerivatives<P, D> calcDerivatives(double u, double v, int k) {
                this.checkParameter(u, v);
                return BasicNurbsSurface.this.calcDerivatives(u, v, k);
            }

            // Transposing swaps the directions, so the view's V interval becomes the U range of
            // the transposed surface and the U interval becomes its V range.
            @Override
            public @NotNull NurbsSurface<P, MP, D> transposed() {
                return BasicNurbsSurface.this.transposed().withPartialRanges(newIntervalV.getStart(), newIntervalV.getEnd(), newIntervalU.getStart(), newIntervalU.getEnd());
            }

            // Each singularity's U and V intervals are intersected with the view's intervals. If
            // either intersection is not valid, the lambda yields null for that singularity.
            // Otherwise it builds a new singularity with the same type and point but the clipped
            // intervals.
            @Override
            public @NotNull List<Singularity> getSingularities() {
                return Types.map(
                    BasicNurbsSurface.this.getSingularities(),
                    s -> {
                        final Interval intervalU = s.getIntervalU().intersect(newIntervalU);
                        if (intervalU.isValid()) {
                            final Interval intervalV = s.getIntervalV().intersect(newIntervalV);
                            if (intervalV.isValid()) {
                                return new Singularity(s.getType(), s.getPoint(), intervalU, intervalV);
                            }
                        }
                        return null;
                    },
                    null
                );
            }

            // The knot is checked against the narrowed U range, inserted into the enclosing
            // surface, and the result is narrowed again to the same bounds. Knot insertion leaves
            // the parameter domain in place, so the bounds stay meaningful.
            @Override
            public @NotNull NurbsSurface<P, MP, D> performKnotInsertionU(double u, int repeats) {
                this.checkParameterU(u);
                return BasicNurbsSurface.this.performKnotInsertionU(u, repeats).withPartialRanges(uMin, uMax, vMin, vMax);
            }

            @Override
            public @NotNull NurbsSurface<P, MP, D> performKnotInsertionV(double v, int repeats) {
                this.checkParameterV(v);
                return BasicNurbsSurface.this.performKnotInsertionV(v, repeats).withPartialRanges(uMin, uMax, vMin, vMax);
            }

            // The transformation acts only on geometry, so the parameter bounds still apply and
            // the result is narrowed again with uMin..vMax.
            @Override
            public @NotNull NurbsSurface<P, MP, D> transformed(@NotNull Transformation3D transformation) {
                return BasicNurbsSurface.this.transformed(transformation).withPartialRanges(uMin, uMax, vMin, vMax);
            }

            @Override
            public @NotNull NurbsSurface<?, ?, ?> transformed3D(@NotNull Transformation3D transformation) {
                return BasicNurbsSurface.this.transformed3D(transformation).withPartialRanges(uMin, uMax, vMin, vMax);
            }

            @Override
            public @NotNull NurbsSurface<IHomCoords3D, HomCoords3D, IHomCoords3D> projected(@NotNull Transformation3D transformation) {
                return BasicNurbsSurface.this.projected(transformation).withPartialRanges(uMin, uMax, vMin, vMax);
            }

            // Narrowing the range does not change orientation, so the enclosing surface's answer
            // is returned.
            @Override
            public boolean hasInverseOrientation() {
                return BasicNurbsSurface.this.hasInverseOrientation();
            }
        };
    }

    @NotNull ProjectionInfo project(@NotNull IPoint3D point);

    @NotNull ProjectionInfo project(@NotNull IPoint3D point, @NotNull SquaredDistanceFunction distanceFunction);

    @NotNull ProjectionInfo project(@NotNull IPoint3D point, @NotNull Accuracy accuracy, double minimumDistance);

    @NotNull ProjectionInfo project(@NotNull IPoint3D point, @NotNull Accuracy accuracy, double minimumDistance, @NotNull SquaredDistanceFunction distanceFunction);

    /**
     * Continues from a prepared start, such as the result of findStartInfo, instead of searching
     * for one from the point.
     */
    @NotNull ProjectionInfo project(@NotNull ProjectionInfo startPoint);

    @NotNull ProjectionInfo project(@NotNull ProjectionInfo startPoint, @NotNull Accuracy accuracy, double minimumDistance);

    @NotNull ProjectionInfo project(@NotNull ProjectionInfo startPoint, @NotNull Accuracy accuracy, double minimumDistance, @NotNull SquaredDistanceFunction distanceFunction);

    /**
     * Maps a curve into this surface's parameter space, so the result is a curve with 2D points
     * and vectors. The result is nullable.
     */
    @Nullable <CP extends Coordinates, CMP extends MutableCoordinates, CD extends Coordinates, CPE extends Coordinates, CDE extends Coordinates>
    NurbsCurve<IPoint2D, Point2D, IVector2D, IPoint2D, IVector2D> mapCurve(@NotNull ParametricCurve<CP, CMP, CD, CPE, CDE> curve, @NotNull Accuracy accuracy);

    @Nullable <CP extends Coordinates, CMP extends MutableCoordinates, CD extends Coordinates, CPE extends Coordinates, CDE extends Coordinates>
    NurbsCurve<IPoint2D, Point2D, IVector2D, IPoint2D, IVector2D> mapCurve(@NotNull ParametricCurve<CP, CMP, CD, CPE, CDE> curve, double maximumDeviation, @NotNull Accuracy accuracy);

    @NotNull List<IPoint3D> calcParametricCurveFitPoints(@NotNull BasicNurbsCurve<?, ?, ?, IPoint2D, IVector2D> curve, @NotNull Accuracy accuracy);

    /**
     * Uses the default iso-line mesh computation declared in NurbsSurface, with the step counts
     * and accuracy passed through unchanged.
     */
    @Override
    default @NotNull IsoMesh calcIsoLineMesh(int uSteps, int vSteps, @NotNull FitAccuracy accuracy) {
        return NurbsSurface.super.calcIsoLineMesh(uSteps, vSteps, accuracy);
    }

    /**
     * These bounds come from the control points rather than from points evaluated on the surface.
     */
    default @NotNull Bounds3D getControlMeshBounds() {
        return this.getControlMesh().getBounds3D();
    }

    default void addControlMeshBounds(@NotNull VariableBounds3D bounds) {
        this.getControlMesh().addBounds(bounds);
    }

    /**
     * Adds the control mesh's bounds under the given transformation into the caller's bounds
     * object, which is changed in place.
     */
    default void addControlMeshBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D transformation) {
        this.getControlMesh().addBounds(bounds, transformation);
    }

    /**
     * Maps loops of curves by viewing each curve as a map curve provider
     * and handing them to {@link #mapMixedLoops(Countable, double, boolean, Accuracy, boolean)}.
     */
    default @Nullable Shape mapLoops(
            @NotNull Countable<? extends Countable<? extends NurbsCurve<?, ?, ?, IPoint3D, IVector3D>>> loops,
            double maximumDeviation,
            boolean supportLinearCurves,
            @NotNull Accuracy accuracy
    ) {
        // Each 3D curve is wrapped with MapCurveProvider.view(curve, null) without copying the
        // loop structure. The fast but inaccurate mode is always off here.
        return this.mapMixedLoops(loops.view(curves -> curves.view(curve -> MapCurveProvider.view(curve, null))), maximumDeviation, supportLinearCurves, accuracy, false);
    }

    @Nullable Shape mapMixedLoops(@NotNull Countable<? extends Countable<? extends MapCurveProvider>> loops, double maximumDeviation, boolean supportLinearCurves, @NotNull Accuracy accuracy, boolean fastButInaccurate);

    /**
     * These tag and attribute names are shared by storeXml and fromXmlElement. Renaming one breaks
     * reading of files written with the old name.
     */
    String XML_TAG_SURFACE = "nurbssurface";
    String XML_ATTR_NORMAL_INVERSION = "norm_inv";
    String XML_TAG_SINGULARITIES = "singularities";

    /**
     * Writes the elements in the order fromXmlElement expects: the surface tag with version 1 and
     * the inversion flag, the U knot vector, the V knot vector, the control mesh, the
     * singularities wrapper and the optional tailoring.
     */
    default void storeXml(@NotNull SimpleXmlWriter writer) {
        writer.begin(XML_TAG_SURFACE, "version", 1, XML_ATTR_NORMAL_INVERSION, this.getNormalInversion());
        this.getKnotVectorU().storeXml(writer);
        this.getKnotVectorV().storeXml(writer);
        this.getControlMesh().storeXml(writer);
        final List<Singularity> singularities = this.getSingularities();
        // The singularities wrapper is written even when the list is empty, because the reader
        // asks for it with getSingleChild.
        writer.begin(XML_TAG_SINGULARITIES);
        singularities.forEach(s -> s.storeXml(writer));
        writer.end(XML_TAG_SINGULARITIES);
        final SurfaceTailoring tailoring = this.getSurfaceTailoring();
        if (tailoring != null) {
            tailoring.storeXml(writer);
        }
        writer.end(XML_TAG_SURFACE);
    }

    /**
     * Rebuilds a ConcreteNurbsSurface from the layout storeXml writes. Any version other than 1
     * throws a SAXException.
     */
    static @NotNull BasicNurbsSurface<?, ?, ?> fromXmlElement(@NotNull Element element) throws SAXException {
        final int version = XmlTool.checkTagAndVersion(element, XML_TAG_SURFACE, 1);
        if (version != 1) {
            throw new SAXException(String.format("Unsupported storage version %d!", version));
        }
        final Boolean normalInversion = XmlTool.getTriStateValue(element, XML_ATTR_NORMAL_INVERSION);
        // The first knotvector child is read as U and the last as V, matching the order in which
        // storeXml writes them.
        final Indexable<Element> knotvectors = XmlTool.getChildren(element, "knotvector", 2);
        final KnotVector knotsU = KnotVector.fromXmlElement(knotvectors.first());
        final KnotVector knotsV = KnotVector.fromXmlElement(knotvectors.last());
        final ControlMesh mesh = ControlMesh.fromXmlElement(XmlTool.getSingleChild(element, "ctrlmesh"));
        final Indexable<Element> singularities = XmlTool.getChildren(XmlTool.getSingleChild(element, XML_TAG_SINGULARITIES), "singularity");
        final List<Singularity> singularityList = Types.mapFragile(singularities, Singularity::fromXmlElement);
        // Tailoring is optional. A missing element gives a surface without tailoring, matching
        // storeXml, which skips null tailoring.
        final Element tailoringElement = XmlTool.getOptionalSingleChild(element, "tailoring");
        final SurfaceTailoring tailoring;
        if (tailoringElement != null) {
            tailoring = SurfaceTailoring.fromXml(tailoringElement);
        } else {
            tailoring = null;
        }
        return new ConcreteNurbsSurface<>(mesh, knotsU, knotsV, tailoring, singularityList, normalInversion);
    }

    /**
     * The default accuracy for singularity work is relative, at one ten-thousandth.
     */
    Accuracy SINGULARITY_ACCURACY = Accuracy.relative(1.0 / 10000.0);
}
