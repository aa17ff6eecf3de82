package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;
import de.torrino.generics.Types;
import de.torrino.generics.function.Function1;
import de.torrino.geom.Accuracy;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.VariableBounds2D;
import de.torrino.geom.VariableBounds3D;
import de.torrino.math.MathUtil;
import de.torrino.trafo.Coordinate;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.HomCoords3D;
import de.torrino.trafo.IHomCoords3D;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.MutableCoordinates;
import de.torrino.trafo.Transformation2D;
import de.torrino.trafo.Transformation3D;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Representation of a NURBS control polygon.
 * This is the base interface for all implementations.
 *
 * @param <P> Point type
 * @param <MP> Mutable Point type
 * @param <D> Point derivative type
 * @param <PE> (must be 'Euclidean' point type)
 * @param <DE> (must be 'Euclidean' vector type)
 */
public interface ControlPolygon
    <P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates, PE extends Coordinates, DE extends Coordinates>
    extends Indexable<P>
{
    @NotNull
    PointAccess<P, MP, D, PE, DE> getPointAccess();

    @NotNull ControlPolygon<P, MP, D, PE, DE> copy();

    /**
     * Get a rational representation.
     * @return the resulting {@link RationalControlPolygon3D}
     */
    @NotNull
    default RationalControlPolygon3D toRational3D()
    {
        PointAccess<P, MP, D, PE, DE> pointAccess = getPointAccess();
        // Each control point is converted to homogeneous 3D, so the result is rational even when
        // this polygon is not.
        return new RationalControlPolygon3D(Types.map(new ArrayList<>(size()), this, pointAccess::toHom3D));
    }

    @NotNull
    @Override
    default ControlPolygon<P, MP, D, PE, DE> subSet(int beginIndex, int endIndex) {
        final PointAccess<P, MP, D, PE, DE> pointAccess = getPointAccess();
        // The sub-range keeps the same point access. Indices follow Indexable.subSet, with
        // beginIndex inclusive and endIndex exclusive.
        return new ImmutableControlPolygon<>(pointAccess, Indexable.super.subSet(beginIndex, endIndex));
    }

    @NotNull
    default MutableControlPolygon<P, MP, D, PE, DE> createMutable(int size)
    {
        return new MutableControlPolygon<>(getPointAccess(), size);
    }

    @NotNull
    default ControlPolygon<P, MP, D, PE, DE> create(@NotNull MP[] controlPoints)
    {
        final PointAccess<P, MP, D, PE, DE> pointAccess = getPointAccess();
        return new ImmutableControlPolygon<>(pointAccess, Types.map(controlPoints, pointAccess::toElement));
    }

    @NotNull
    default ControlPolygon<P, MP, D, PE, DE> create(@NotNull Collection<MP> controlPoints)
    {
        final PointAccess<P, MP, D, PE, DE> pointAccess = getPointAccess();
        // The view converts lazily, but the constructor copies the points, so later changes to the
        // collection do not reach the result.
        return new ImmutableControlPolygon<>(pointAccess, controlPoints.size(), Types.view(controlPoints, pointAccess::toElement));
    }

    /**
     * Adds the control polygon to bounds.
     * @param bounds the accumulated bounds
     */
    default void addBounds(@NotNull VariableBounds2D bounds)
    {
        final PointAccess<P, MP, D, PE, DE> pointAccess = getPointAccess();
        for (Coordinates coordinates : this) {
            pointAccess.addToBounds(bounds, coordinates);
        }
    }

    /**
     * Adds the transformed control polygon to bounds.
     *
     * @param bounds the accumulated bounds
     * @param transformation the transformation to apply
     */
    default void addBounds(@NotNull VariableBounds2D bounds, @NotNull Transformation2D transformation)
    {
        final PointAccess<P, MP, D, PE, DE> pointAccess = getPointAccess();
        for (Coordinates coordinates : this) {
            pointAccess.addToBounds(bounds, pointAccess.getTransformedPoint(transformation, coordinates));
        }
    }

    /**
     * Adds the control polygon to bounds.
     * @param bounds the accumulated bounds
     */
    default void addBounds(@NotNull VariableBounds3D bounds)
    {
        final PointAccess<P, MP, D, PE, DE> pointAccess = getPointAccess();
        for (Coordinates coordinates : this) {
            pointAccess.addToBounds(bounds, coordinates);
        }
    }

    /**
     * Adds the transformed control polygon to bounds.
     * @param bounds the accumulated bounds
     * @param transformation the transformation to apply
     */
    default void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D transformation)
    {
        final PointAccess<P, MP, D, PE, DE> pointAccess = getPointAccess();
        for (Coordinates coordinates : this) {
            pointAccess.addToBounds(bounds, pointAccess.getTransformedPoint(transformation, coordinates));
        }
    }

    /**
     * Get the control polygon's bounding box.
     *
     * @return the resulting {@link Bounds3D}
     */
    @NotNull
    default Bounds3D getBounds3D()
    {
        // The fresh box starts empty and is filled by this polygon's own addBounds, so overrides
        // of addBounds are honored.
        BoundingBox3D boundingBox = new BoundingBox3D();
        addBounds(boundingBox);
        return boundingBox;
    }

    /**
     * Checks the given control polygon for the presence of weight values.
     * The weight value is the {@code n+1}-th value of each control point,
     * where {@code n} is the position vector's dimension.
     *
     * @return {@code true} if weight values are present, or {@code false}
     *         otherwise
     */
    default boolean isRational()
    {
        return getPointAccess().isRational();
    }

    /**
     * Gets a mutable copy of the given control point.
     *
     * @param i index of the point to copy
     * @return Control point
     */
    @NotNull
    default MP getMutable(int i)
    {
        return getPointAccess().toMutable(get(i));
    }

    /**
     * Calculates the point for certain curve parameter.
     *
     * @param u      Parameter value
     * @param kv     KnotVector to be used
     * @return Point on the curve for given parameter value
     */
    default @NotNull P calcPoint(final double u, final @NotNull KnotVector kv)
    {
        // The parameter is normalized before the span lookup, so periodic input outside the base
        // range is folded back into it.
        kv.checkMatch(this);
        final PointAccess<P, MP, D, PE, DE> pointAccess = getPointAccess();

        // first of all we need to figure out which knot span contains u
        final double parameter = kv.normalizeParameter(u);
        final int k = kv.findSpan(parameter);
        final int degree = kv.getDegree();
        final double[] N_i_p = kv.evalBasisFunctions(k, parameter);
        // THIS IS HOW THE FORMULA LOOKS LIKE:
        // Cw(u) = SUM N_i_p * Pw_i
        //====================================
        // where
        // C(u)  - Point on the curve
        // N_i_p - The i-th non-vanishing B-Spline Basis Function of degree p
        // with k as the knot span
        // Pw_i  - i-th Control Point multiplied by it's weight
        //------------------------------------
        final int numberOfBasisFunctions = N_i_p.length;
        final Indexable<Coordinate> allCoordinates = pointAccess.getAllCoordinates();
        final MP c = pointAccess.makeMutablePoint();
        // Only the degree + 1 basis functions that are non-zero in span k contribute. They weight
        // the control points k - degree … k. For example, degree 2 and k = 5 use points 3, 4 and
        // 5.
        for (int i = numberOfBasisFunctions - 1; i >= 0; i--) {
            MutableCoordinates.multAdd(allCoordinates, c, N_i_p[i], get(k - degree + i));
        }
        return pointAccess.toElement(c);
    }

    /**
     * Gets a list of fit points (with an initial {@link #size()} number of points).
     *
     * @param knotVector the used knot vector
     * @param pointAccuracy the desired point accuracy
     * @param parameterAccuracy the desired parameter accuracy
     * @return the resulting list of points
     */
    @NotNull
    default List<P> createFitPoints(@NotNull KnotVector knotVector, @NotNull Accuracy pointAccuracy, @NotNull Accuracy parameterAccuracy)
    {
        return createFitPoints(knotVector,
            knotVector.getMinParameterValue(),
            knotVector.getMaxParameterValue(),
            pointAccuracy, parameterAccuracy);
    }

    /**
     * Gets a list of fit points (with an initial {@link #size()} number of points).
     *
     * @param knotVector the used knot vector
     * @param startU the left parameter
     * @param endU the right parameter
     * @param pointAccuracy the desired point accuracy
     * @param parameterAccuracy the desired parameter accuracy
     * @return the resulting list of points
     */
    @NotNull
    default List<P> createFitPoints(@NotNull KnotVector knotVector, double startU, double endU, @NotNull Accuracy pointAccuracy, @NotNull Accuracy parameterAccuracy)
    {
        return createFitPoints(knotVector, startU, endU, pointAccuracy, parameterAccuracy, p -> p);
    }

    /**
     * Gets a list of fit points.
     *
     * @param knotVector the used knot vector
     * @param startU the left parameter
     * @param endU the right parameter
     * @param pointAccuracy the desired point accuracy
     * @param parameterAccuracy the desired parameter accuracy
     * @param mapper the point mapping function
     * @return the resulting list of points
     * @param <R> the return type
     */
    @NotNull
    default <R> List<R> createFitPoints(@NotNull KnotVector knotVector, double startU, double endU, @NotNull Accuracy pointAccuracy, @NotNull Accuracy parameterAccuracy, @NotNull Function1<? extends R, ? super P> mapper)
    {
        // Fails early when the knot vector does not fit this polygon, before any parameter is
        // normalized or rescaled.
        knotVector.checkMatch(this);
        final boolean ascending = endU > startU;

        // For periodic curves both ends are folded into the base period first, so a range that
        // wraps past the end is split into two ascending runs.
        if (knotVector.isPeriodic()) {
            startU = knotVector.normalizeParameter(startU);
            endU = knotVector.normalizeParameter(endU);
            // A wrapped range is built from two pieces, first from startU up to the period end,
            // then from the period start up to endU, and the two lists are joined in that order.
            if (endU < startU) {
                final List<R> left = createFitPoints(knotVector, startU, knotVector.getMaxParameterValue(), pointAccuracy, parameterAccuracy, mapper);
                final List<R> right = createFitPoints(knotVector, knotVector.getMinParameterValue(), endU, pointAccuracy, parameterAccuracy, mapper);
                final List<R> result = new ArrayList<>(left.size() + right.size());
                result.addAll(left);
                result.addAll(right);
                return result;
            }
            // After folding, equal ends together with an originally ascending request mean the
            // caller asked for a whole period, so the full parameter range is used. The tolerance
            // is relative to the range. With a range of 10, ends closer than 1e-11 count as equal.
            if (Math.abs(endU - startU) < 1e-12 * knotVector.getParameterRange() && ascending) {
                // A full period was requested
                startU = knotVector.getMinParameterValue();
                endU = knotVector.getMaxParameterValue();
            }
        }

        // Only non-periodic vectors can get here with a reversed range, since a periodic one was
        // either split or widened above.
        if (startU > endU) {
            throw new IllegalArgumentException("startU has to be smaller than endU!");
        }
        // An empty range gives a list with exactly one point, never an empty list.
        if (startU == endU) {
            // There's only a single point.
            return Collections.singletonList(mapper.apply(calcPoint(startU, knotVector)));
        }

        final int degree = knotVector.getDegree();
        // A degree 1 curve is the polygon itself, so the inner control points are taken directly
        // between the two evaluated end points and no subdivision is done.
        if (degree == 1) {
            final int startSpan = knotVector.findSpan(startU);
            final int endSpan = knotVector.findSpan(endU);
            final List<R> result = new ArrayList<>(endSpan - startSpan + 1);
            result.add(mapper.apply(calcPoint(startU, knotVector)));
            for (int i = startSpan + 1; i <= endSpan; ++i) {
                // With degree 1, span i starts at control point i - 1. Each span boundary passed
                // between startSpan and endSpan contributes that vertex.
                result.add(mapper.apply(get(i - 1)));
            }
            result.add(mapper.apply(calcPoint(endU, knotVector)));
            return result;
        }

        // Relative accuracy is scaled by the bounding radius of the control points. The tolerance
        // is squared so it can be compared against squared distances.
        double distanceSquared = MathUtil.square(
                pointAccuracy.isAbsolute()
                    ? pointAccuracy.getEpsilon()
                    : pointAccuracy.getEpsilon(getBounds3D().getRadius()));
        // A zero tolerance is raised to the smallest positive double, so that comparisons against
        // it stay strictly positive.
        if (distanceSquared == 0.0) {
            distanceSquared = Double.MIN_VALUE;
        }

        // The loop below rescales these knots in place. This assumes getKnots() returns an array
        // that is not shared with knotVector.
        final double[] knots = knotVector.getKnots();

        @NotNull final double[] basisFunctions = new double[degree + 1];

        // Rescale the knots and determine the smallest non-zero knot distance.
        final double offset = knots[degree];
        // Maps the active domain [knots[degree], knots[length-degree-1]] onto [0, size()-degree].
        // For example, with degree 3, 7 control points and a domain of [2, 4], the scale is 4/2 =
        // 2, and knot 3 becomes 2.
        final double scale = (size()-degree)/(knots[knots.length - degree - 1] - offset);
        double previousKnot = Double.NEGATIVE_INFINITY;
        // The loop starts from the largest possible gap, which is the whole rescaled domain, and
        // keeps the smallest positive gap found.
        double minDistance = size() - degree;
        for (int i = knots.length - 1; i >= 0; --i) {
            knots[i] = scale * (knots[i] - offset);
            // Only gaps whose upper knot lies above the domain start are counted. Repeated knots
            // (d == 0) are ignored.
            if (previousKnot > 0.0) {
                final double d = previousKnot - knots[i];
                if (d > 0.0 && d < minDistance) {
                    minDistance = d;
                }
            }
            previousKnot = knots[i];
        }

        // The parameter tolerance is taken relative to the smallest knot gap in rescaled units, so
        // short spans are still resolved.
        final double parameterEpsilon = parameterAccuracy.getEpsilon(minDistance);
        // The requested range has to be mapped with the same scale and offset as the knots, or the
        // span lookups would not match.
        startU = scale * (startU - offset);
        endU = scale * (endU - offset);

        // All further evaluation uses this rescaled vector. Point positions stay the same because
        // only the parameter is reparameterized linearly.
        final KnotVector uniformKnotVector = new KnotVector(degree, knots);

        // Insert a couple of initial points
        final KnotVector.LinkedPoint<P> head = new KnotVector.LinkedPoint<>(startU, uniformKnotVector.calcPoint(startU, this, basisFunctions));
        KnotVector.LinkedPoint<P> tail = head;

        // This seeds every non-empty span inside the range with its midpoint and its right end
        // knot, so that subdivision has at least a two-segment start in each span.
        for (int knotIdx = degree + 1; knotIdx < knots.length - degree; ++knotIdx) {
            final double u = knots[knotIdx];

            if (u >= endU) {
                // When a knot lands exactly on endU, only the midpoint is added. The endpoint
                // itself is appended after the loop, which avoids a duplicate.
                if (u == endU) {
                    // Insert an additional point between last and endU
                    final double parameter = (u + tail.uValue) / 2;
                    final P fitPoint = uniformKnotVector.calcPoint(parameter, this, basisFunctions);
                    tail = tail.insertAfter(new KnotVector.LinkedPoint<>(parameter, fitPoint));
                }
                break;
            }
            else if (u > startU && u > knots[knotIdx-1]) {
                // A span that starts before startU is only sampled from startU on.
                final double startK = Math.max(startU, knots[knotIdx-1]);

                double parameter = (u+startK)/2;
                P fitPoint = uniformKnotVector.calcPoint(parameter, this, basisFunctions);
                tail = tail.insertAfter(new KnotVector.LinkedPoint<>(parameter, fitPoint));

                fitPoint = uniformKnotVector.calcPoint(u, this, basisFunctions);
                tail = tail.insertAfter(new KnotVector.LinkedPoint<>(u, fitPoint));
            }
        }

        // Insert the last point
        tail.insertAfter(new KnotVector.LinkedPoint<>(endU, uniformKnotVector.calcPoint(endU, this, basisFunctions)));

        // Each seeded segment is refined by insertFitPoints, which may insert points after lp. The
        // walk then continues from lp.next as it is at that point.
        KnotVector.LinkedPoint<P> lp = head;
        while (lp.next != null) {
            final int spanIdx = uniformKnotVector.findSpan(lp.uValue);
            uniformKnotVector.insertFitPoints(distanceSquared, parameterEpsilon, spanIdx, lp, this, basisFunctions);

            lp = lp.next;
        }

        // The returned parameters are in rescaled units internally, but only the mapped points are
        // handed out.
        return head.getPoints(mapper);
    }

    /**
     * Transform all points of this ControlPolygon by a given transformation.
     * The result is a new instance of {@code ControlPolygon}.
     *
     * @param trafo the transformation
     * @return a new {@code ControlPolygon} holding the transformed points
     */
    @NotNull
    default ControlPolygon<P, MP, D, PE, DE> transformed(@NotNull Transformation2D trafo)
    {
        final PointAccess<P, MP, D, PE, DE> pointAccess = getPointAccess();
        return new ImmutableControlPolygon<>(pointAccess, size(), Types.view(this,
                p -> pointAccess.getTransformedPoint(trafo, p)));
    }

    /**
     * Transform all points of this ControlPolygon by a given transformation.
     * The result is a new instance of {@code ControlPolygon}.
     *
     * @param trafo the transformation
     * @return a new {@code ControlPolygon} holding the transformed points
     */
    @NotNull
    default ControlPolygon<P, MP, D, PE, DE> transformed(@NotNull Transformation3D trafo)
    {
        final PointAccess<P, MP, D, PE, DE> pointAccess = getPointAccess();
        return new ImmutableControlPolygon<>(pointAccess, size(), Types.view(this,
            p -> pointAccess.getTransformedPoint(trafo, p)));
    }

    /**
     * Transform all points of this {@link ControlPolygon} by a given 3D transformation.
     * The result is a new instance of {@code ControlPolygon}.
     *
     * @param trafo the transformation
     * @return a new {@code ControlPolygon} holding the transformed points
     */
    @NotNull
    default ControlPolygon<?, ?, ?, IPoint3D, IVector3D> transformed3D(@NotNull Transformation3D trafo)
    {
        final PointAccess<P, MP, D, PE, DE> pointAccess = getPointAccess();
        // Projective transforms and weighted points cannot be mapped as plain 3D points without
        // losing the weights, so they go through the homogeneous path.
        if (trafo.isProjective() || pointAccess.isRational())
        {
            return projected(trafo);
        }

        // Non-rational and non-projective: transform the 3D points directly
        return new ImmutableControlPolygon<>(PointAccess.NON_RATIONAL_3D, size(), Types.view(this,
                p -> trafo.mult(pointAccess.toPoint3D(p))));
    }

    /**
     * Transform all points of this ControlPolygon by a given projective transformation.
     * The result is a new rational 3D control polygon.
     *
     * @param trafo the transformation
     * @return a new rational 3D control polygon holding the transformed points
     */
    @NotNull
    default ControlPolygon<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> projected(@NotNull Transformation3D trafo)
    {
        final PointAccess<P, MP, D, PE, DE> pointAccess = getPointAccess();
        return new ImmutableControlPolygon<>(PointAccess.RATIONAL_3D, size(), Types.view(this, p -> pointAccess.getProjectedPoint3D(trafo, p)));
    }

    /**
     * Creates a control polygon with reversed order of control points.
     *
     * @return Reverse order control polygon
     */
    @NotNull
    default ControlPolygon<P, MP, D, PE, DE> reversed()
    {
        // This is a live reversed view. Index i maps to size() - i - 1, and changes in the backing
        // polygon show through.
        return new ControlPolygon<P, MP, D, PE, DE>()
        {
            @Override
            public @NotNull PointAccess<P, MP, D, PE, DE> getPointAccess()
            {
                return ControlPolygon.this.getPointAccess();
            }

            @Override
            public @NotNull ControlPolygon<P, MP, D, PE, DE> copy()
            {
                // copy() snapshots the reversed order into an immutable polygon.
                return new ImmutableControlPolygon<>(this);
            }

            @Override
            public int size()
            {
                return ControlPolygon.this.size();
            }

            @Override
            public P get(int i)
            {
                return ControlPolygon.this.get(size() - i - 1);
            }

            @Override
            @NotNull
            public ControlPolygon<P, MP, D, PE, DE> reversed()
            {
                // Reversing twice returns the original instance instead of wrapping another view.
                return ControlPolygon.this;
            }
        };
    }

    @NotNull
    default Indexable<IPoint2D> asPoints2D()
    {
        final PointAccess<P, MP, D, PE, DE> pointAccess = getPointAccess();
        return new Indexable<IPoint2D>() {
            @Override
            public int size()
            {
                return ControlPolygon.this.size();
            }

            @Override
            public IPoint2D get(final int i)
            {
                return pointAccess.toPoint2D(ControlPolygon.this.get(i));
            }
        };
    }

    @NotNull
    default Indexable<IPoint2D> asPoints2D(@NotNull final Transformation2D trafo)
    {
        final PointAccess<P, MP, D, PE, DE> pointAccess = getPointAccess();
        return new Indexable<IPoint2D>() {
            @Override
            public int size()
            {
                return ControlPolygon.this.size();
            }

            @Override
            public IPoint2D get(final int i)
            {
                return trafo.mult(pointAccess.toPoint2D(ControlPolygon.this.get(i)));
            }
        };
    }

    @NotNull
    default Indexable<IPoint3D> asPoints3D()
    {
        final PointAccess<P, MP, D, PE, DE> pointAccess = getPointAccess();
        return new Indexable<IPoint3D>() {
            @Override
            public int size()
            {
                return ControlPolygon.this.size();
            }

            @Override
            public IPoint3D get(final int i)
            {
                return pointAccess.toPoint3D(ControlPolygon.this.get(i));
            }
        };
    }

    @NotNull
    default Indexable<IPoint3D> asPoints3D(@NotNull final Transformation3D trafo)
    {
        final PointAccess<P, MP, D, PE, DE> pointAccess = getPointAccess();
        return new Indexable<IPoint3D>() {
            @Override
            public int size()
            {
                return ControlPolygon.this.size();
            }

            @Override
            public IPoint3D get(final int i)
            {
                return trafo.mult(pointAccess.toPoint3D(ControlPolygon.this.get(i)));
            }
        };
    }

    /**
     * Holds the derivatives at one parameter value. providedDerivatives is the count that finish()
     * pads up to.
     */
    class Derivatives<D extends Coordinates> implements Indexable<D> {
        private final double parameterValue;
        private final List<D> derivatives;
        private final int providedDerivatives;

        Derivatives(final double parameterValue, final int dimension)
        {
            this.parameterValue = parameterValue;
            this.derivatives = new ArrayList<>(dimension);
            this.providedDerivatives = dimension;
        }

        private Derivatives(@NotNull PointAccess<?, ?, D, ?, ?> pointAccess, @NotNull Derivatives<D> other, @NotNull Transformation3D trafo)
        {
            this.parameterValue = other.parameterValue;
            // Each derivative is transformed as a derivative through the point access, not as a
            // point.
            this.derivatives = Types.map(other.derivatives, dp -> pointAccess.getTransformedDerivative(trafo, dp));
            this.providedDerivatives = other.providedDerivatives;
        }

        public double getParameterValue()
        {
            return parameterValue;
        }

        @NotNull
        public List<D> getDerivatives()
        {
            return Collections.unmodifiableList(derivatives);
        }

        void addDerivative(@NotNull D derivative)
        {
            this.derivatives.add(derivative);
        }

        @Override
        public int size()
        {
            return derivatives.size();
        }

        @NotNull
        @Override
        public D get(int i)
        {
            return derivatives.get(i);
        }

        /**
         * Missing higher derivatives are filled with defaultPoint until the list reaches the
         * requested count. Nothing is removed if the list is already longer.
         */
        void finish(@NotNull D defaultPoint)
        {
            while (derivatives.size() < providedDerivatives) {
                derivatives.add(defaultPoint);
            }
        }

        @NotNull
        Derivatives<D> transformed(@NotNull PointAccess<?, ?, D, ?, ?> pointAccess, @NotNull Transformation3D trafo)
        {
            return new Derivatives<>(pointAccess, this, trafo);
        }
    }
}
