package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Countable;
import de.torrino.generics.DoubleIndexable;
import de.torrino.generics.Indexable;
import de.torrino.generics.Types;
import de.torrino.generics.tuple.ITuple3;
import de.torrino.generics.tuple.Tuple;
import de.torrino.geom.Accuracy;
import de.torrino.geom.Angle;
import de.torrino.geom.BasicInterval;
import de.torrino.geom.Bounds2D;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.GeneralShape;
import de.torrino.geom.GeometryTool;
import de.torrino.geom.Interval;
import de.torrino.geom.PolylineShape;
import de.torrino.geom.Winding;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.geom.param.ParametricLinePoint;
import de.torrino.io.OutputStreamStringCollector;
import de.torrino.io.xml.SimpleXmlWriter;
import de.torrino.io.xml.XmlTool;
import de.torrino.trafo.Coordinate;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.HomCoords2D;
import de.torrino.trafo.HomCoords3D;
import de.torrino.trafo.IHomCoords2D;
import de.torrino.trafo.IHomCoords3D;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutableHomCoords2D;
import de.torrino.trafo.ImmutableVector2D;
import de.torrino.trafo.Matrix3X2;
import de.torrino.trafo.Matrix3X3;
import de.torrino.trafo.MutableCoordinates;
import de.torrino.trafo.Point2D;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation2D;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.debug.Debug;

import java.awt.Shape;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.function.Function;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * An interface to describe common functionality of all NURBS curves regardless of the number of dimensions.
 *
 * @param <P>  Type of point objects
 * @param <MP> Type of mutable point objects
 * @param <D>  Type of derivative objects
 * @param <PE> Type of Euclidian point objects
 * @param <DE> Type of Euclidian derivative objects
 */
public interface NurbsCurve<P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates, PE extends Coordinates, DE extends Coordinates> extends ParametricCurve<P, MP, D, PE, DE> {

	/**
	 * Returns the (non-<code>null</code>) knot vector of this NURBS curve.
	 *
	 * @return The (non-<code>null</code>) knot vector of this NURBS curve.
	 */
	@NotNull KnotVector getKnotVector();

	/**
	 * Returns the (non-<code>null</code>) control polygon of this NURBS curve.
	 *
	 * @return The (non-<code>null</code>) control polygon of this NURBS curve.
	 */
	@NotNull ControlPolygon<P, MP, D, PE, DE> getControlPolygon();

	/**
	 * Calculates the derivatives of this curve to the requested order.
	 *
	 * @param parameter the curve parameter
	 * @param order     the maximum order of the derivatives
	 *
	 * @return a curve point with as many derivatives as requested
	 */
	@NotNull ControlPolygon.PointAndDerivatives<P, D> calcDerivatives(double parameter, int order);

	/**
	 * Performs <b>one</b> knot insertion with the given parameter <code>u</code>
	 * and the given multiplicity <code>r</code>.
	 *
	 * @param u the insertion knot
	 * @param r multiplicity
	 *
	 * @return a new NURBS curve with the inserted knot
	 */
	@NotNull NurbsCurve<P, MP, D, PE, DE> performKnotInsertion(double u, int r);

	@Override
	@NotNull NurbsCurve<P, MP, D, PE, DE> transformed(@NotNull Transformation2D transformation);

	@Override
	@NotNull NurbsCurve<P, MP, D, PE, DE> transformed(@NotNull Transformation3D transformation);

	@Override
	@NotNull NurbsCurve<?, ?, ?, IPoint3D, IVector3D> transformed3D(@NotNull Transformation3D trafo);

	/**
	 * Returns the nurbs curve projected by the given transformation.
	 *
	 * @param trafo The projecting transformation.
	 * @return The projected curve.
	 */
	@NotNull NurbsCurve<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> projected(@NotNull Transformation3D trafo);

	/**
	 * Returns a rational 3D version of this nurbs curve.
	 *
	 * @return A rational 3D nurbs curve.
	 */
	@NotNull NurbsCurve<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> toRational3D();

	/**
	 * Returns the point access object for NURBS curves of this type.
	 *
	 * @return the point access object for this kind of curves
	 */
	@Override
	@NotNull
	default PointAccess<P, MP, D, PE, DE> getPointAccess() {
		return getControlPolygon().getPointAccess();
	}

	@Override
	@NotNull
	default Derivative<D> calcDerivative1(double t) {
		// Index 0 is the first derivative, because the point itself is kept apart from the
		// derivatives.
		return calcDerivatives(t, 1).getDerivative(0);
	}

	@Override
	@NotNull
	default Derivative<D> calcDerivative2(double t) {
		// Index 1 is the second derivative.
		return calcDerivatives(t, 2).getDerivative(1);
	}

	/**
	 * Calculates the point at the given parameter
	 * and both first and second derivatives.
	 *
	 * @param u the parameter
	 *
	 * @return point and derivatives at <code>u</code>
	 */
	@Override
	@NotNull
	default ITuple3<P, Derivative<D>, Derivative<D>> calcPointAndDerivatives(double u) {
		final ControlPolygon.PointAndDerivatives<P, D> pd = calcDerivatives(u, 2);
		return Tuple.of(pd.getPoint(), pd.getDerivative(0), pd.getDerivative(1));
	}

	/**
	 * Returns the segment boundaries of this curve within its parameter interval.
	 *
	 * @return segment boundaries, sorted in ascending order
	 */
	@Override
	@NotNull
	default DoubleIndexable getSegmentBoundaries() {
		final Interval r = getParameterInterval();
		// Boundaries are limited to the knot spans inside the parameter interval, so a restricted
		// curve reports only its own segments.
		return DoubleIndexable.viewArray(getKnotVector().getValidKnotSpansBetween(r.getStart(), r.getEnd()));
	}

	@Override
	default int getSegmentComplexity() {
		return getDegree();
	}

	/**
	 * @see de.torrino.geom.nurbs.ControlPolygon#getBounds3D()
	 */
	@Override
	@NotNull
	default Bounds2D getFastBounds2D() {
		return getFastBounds3D().asBounds2D();
	}

	@Override
	@NotNull
	default Bounds3D getFastBounds3D() {
		// Bounds come from the control polygon, which encloses the curve when all weights are
		// positive. They can be larger than the curve itself.
		return getControlPolygon().getBounds3D();
	}

	/**
	 * Returns whether the curve is periodic.
	 *
	 * @return <code>true</code> if the curve is periodic
	 *
	 * @see KnotVector#isPeriodic()
	 */
	@Override
	default boolean isPeriodic() {
		return getKnotVector().isPeriodic();
	}

	/**
	 * Returns whether the curve contains exactly one point only.
	 *
	 * @return <code>true</code> if the curve is a single point only
	 */
	@Override
	default boolean isPoint() {
		ControlPolygon<P, MP, D, PE, DE> controlPolygon = getControlPolygon();
		PointAccess<P, MP, D, PE, DE> pointAccess = controlPolygon.getPointAccess();
		P first = controlPolygon.get(0);
		// The search starts at index 1 and uses an exact distance, with no tolerance. A negative
		// index means every control point equals the first one, so the curve is a single point.
		int difIndex = controlPolygon.findNext(cp -> pointAccess.distSquared(first, cp) > 0.0, 1);
		return difIndex < 0;
	}

	/**
	 * @return the degree of this NURBS curve
	 */
	default int getDegree() {
		return getKnotVector().getDegree();
	}

	@Override
	@NotNull
	default Indexable<P> calcFitPoints(@NotNull FitAccuracy accuracy) {
		// The fast mode uses a fixed number of points per segment. Otherwise a fit accuracy must
		// be present.
		return accuracy.isFast()
				? calcFitPoints(accuracy.getPointsPerSegment())
				: calcFitPoints(Objects.requireNonNull(accuracy.getFitAccuracy()), accuracy.getKnotAccuracy());
	}

	@Override
	default boolean isLinear() {
		return getDegree() == 1;
	}

	@NotNull
	default Indexable<ParametricLinePoint<P>> calcParamFitPoints(@NotNull FitAccuracy accuracy) {
		return accuracy.isFast()
				? getControlPolygon().calcParamFitPoints(getKnotVector(), accuracy.getPointsPerSegment())
				: calcParamFitPoints(Objects.requireNonNull(accuracy.getFitAccuracy()), accuracy.getKnotAccuracy());
	}

	@NotNull
	default Indexable<P> calcFitPoints(@NotNull DoubleIndexable ts, @Nullable FitAccuracy fitAccuracy) {
		Interval r = getParameterInterval();
		// Without a fit accuracy, points are computed exactly at the given parameters.
		if (fitAccuracy == null) {
			return calcFitPoints(ts);
		}
		return Indexable.viewList(getControlPolygon().createFitPoints(getKnotVector(), r.getStart(), r.getEnd(), ts, fitAccuracy));
	}

	/**
	 * Approximates this curve with a fixed number of points per segment.
	 *
	 * @param pointsPerSegment the number of points per segment
	 *
	 * @return Indexable object of points to approximate the curve
	 *
	 * @see ControlPolygon#calcFitPoints(KnotVector, int)
	 */
	@NotNull
	default Indexable<P> calcFitPoints(final int pointsPerSegment) {
		return Indexable.viewList(getControlPolygon().calcFitPoints(getKnotVector(), pointsPerSegment));
	}

	/**
	 * Approximates this curve with the given fit and knot accuracy
	 * using the direct fit algorithm.
	 *
	 * @param fitAccuracy the desired accuracy
	 * @param knotAccuracy how many knots are calculated in each segment
	 *
	 * @return Indexable object of points to approximate the curve
	 */
	@NotNull
	default Indexable<P> calcFitPoints(@NotNull final Accuracy fitAccuracy, @NotNull final Accuracy knotAccuracy) {
		return calcFitPoints(CurveFitAlgorithm.Direct, new FitAccuracy(fitAccuracy, knotAccuracy));
	}

	/**
	 * Same as {@link #calcFitPoints(Accuracy, Accuracy)} but adds the curve
	 * parameter to each point.
	 *
	 * @param fitAccuracy the desired accuracy
	 * @param knotAccuracy how many knots are calculated in each segment
	 *
	 * @return Indexable object of points to approximate the curve
	 */
	@NotNull
	default Indexable<ParametricLinePoint<P>> calcParamFitPoints(@NotNull final Accuracy fitAccuracy, @NotNull final Accuracy knotAccuracy) {
		return getControlPolygon().calcParamFitPoints(CurveFitAlgorithm.Direct, getKnotVector(), getParameterInterval().getStart(), getParameterInterval().getEnd(), new FitAccuracy(fitAccuracy, knotAccuracy));
	}

	@NotNull
	default Indexable<P> calcFitPoints(@NotNull final CurveFitAlgorithm algorithm, @NotNull final FitAccuracy accuracy) {
		final Interval r = getParameterInterval();
		return calcFitPoints(algorithm, r.getStart(), r.getEnd(), accuracy);
	}

	@NotNull
	default Indexable<P> calcFitPoints(final double startParam, final double endParam, @NotNull final FitAccuracy accuracy) {
		return calcFitPoints(CurveFitAlgorithm.Direct, startParam, endParam, accuracy);
	}

	@NotNull
	default Indexable<P> calcFitPoints(final double startParam, final double endParam, @NotNull final DoubleIndexable parameters, final @NotNull FitAccuracy accuracy) {
		return Indexable.viewList(getControlPolygon().createFitPoints(getKnotVector(), startParam, endParam, parameters, accuracy));
	}

	/**
	 * Same as {@link #calcFitPoints(Accuracy, Accuracy)} but for a given parameter range.
	 *
	 * @param startParam the start parameter
	 * @param endParam the end parameter
	 * @param fitAccuracy the desired accuracy
	 * @param knotAccuracy how many knots are calculated in each segment
	 *
	 * @return Indexable object of points to approximate the curve
	 */
	@NotNull
	default Indexable<P> calcFitPoints(final double startParam, final double endParam, @NotNull final Accuracy fitAccuracy, @NotNull Accuracy knotAccuracy) {
		return calcFitPoints(startParam, endParam, new FitAccuracy(fitAccuracy, knotAccuracy));
	}

	@NotNull
	default Indexable<P> calcFitPoints(@NotNull final CurveFitAlgorithm algorithm, final double startParam, final double endParam, @NotNull final FitAccuracy accuracy) {
		return Indexable.viewList(getControlPolygon().createFitPoints(algorithm, getKnotVector(), startParam, endParam, accuracy));
	}

	@NotNull
	default Indexable<ParametricLinePoint<P>> calcParamFitPoints(@NotNull final CurveFitAlgorithm algorithm, final double startParam, final double endParam, @NotNull final FitAccuracy accuracy) {
		final ArrayList<ParametricLinePoint<P>> result = new ArrayList<>();
		// The view is copied into a list, so that the result stays the same even if the curve is
		// later evaluated again.
		viewParamFitPoints(algorithm, startParam, endParam, accuracy).forEach(result::add);
		return Indexable.viewList(result);
	}

	@NotNull
	default Iterable<ParametricLinePoint<P>> viewParamFitPoints(@NotNull final CurveFitAlgorithm algorithm, final double startParam, final double endParam, @NotNull final FitAccuracy accuracy) {
		return getControlPolygon().viewParamFitPoints(algorithm, getKnotVector(), startParam, endParam, accuracy);
	}

	@NotNull
	default Indexable<ParametricLinePoint<P>> calcParamFitPoints(@NotNull final CurveFitAlgorithm algorithm, @NotNull final FitAccuracy accuracy) {
		final Interval r = getParameterInterval();
		return calcParamFitPoints(algorithm, r.getStart(), r.getEnd(), accuracy);
	}

	@NotNull
	default Iterable<ParametricLinePoint<P>> viewParamFitPoints(@NotNull final CurveFitAlgorithm algorithm, @NotNull final FitAccuracy accuracy) {
		final Interval r = getParameterInterval();
		return viewParamFitPoints(algorithm, r.getStart(), r.getEnd(), accuracy);
	}

	@NotNull
	default Indexable<ParametricLinePoint<IPoint2D>> calcParamFitPoints2D(@NotNull final CurveFitAlgorithm algorithm, final double startParam, final double endParam, @NotNull final FitAccuracy accuracy) {
		final ArrayList<ParametricLinePoint<IPoint2D>> result = new ArrayList<>();
		viewParamFitPoints2D(algorithm, startParam, endParam, accuracy).forEach(result::add);
		return Indexable.viewList(result);
	}

	@NotNull
	default Iterable<ParametricLinePoint<IPoint2D>> viewParamFitPoints2D(@NotNull final CurveFitAlgorithm algorithm, final double startParam, final double endParam, @NotNull final FitAccuracy accuracy) {
		final Function<P, IPoint2D> mapper = getMapper2D();
		return Types.view(getControlPolygon().viewParamFitPoints(algorithm, getKnotVector(), startParam, endParam, accuracy),
				p -> p.view(mapper));
	}

	@NotNull
	default Indexable<ParametricLinePoint<IPoint2D>> calcParamFitPoints2D(@NotNull final CurveFitAlgorithm algorithm, @NotNull final FitAccuracy accuracy) {
		final Interval r = getParameterInterval();
		return calcParamFitPoints2D(algorithm, r.getStart(), r.getEnd(), accuracy);
	}

	@NotNull
	default Iterable<ParametricLinePoint<IPoint2D>> viewParamFitPoints2D(@NotNull final CurveFitAlgorithm algorithm, @NotNull final FitAccuracy accuracy) {
		final Interval r = getParameterInterval();
		return viewParamFitPoints2D(algorithm, r.getStart(), r.getEnd(), accuracy);
	}

	@NotNull
	default Indexable<ParametricLinePoint<IPoint3D>> calcParamFitPoints3D(@NotNull final CurveFitAlgorithm algorithm, final double startParam, final double endParam, @NotNull final FitAccuracy accuracy) {
		final ArrayList<ParametricLinePoint<IPoint3D>> result = new ArrayList<>();
		viewParamFitPoints3D(algorithm, startParam, endParam, accuracy).forEach(result::add);
		return Indexable.viewList(result);
	}

	@NotNull
	default Iterable<ParametricLinePoint<IPoint3D>> viewParamFitPoints3D(@NotNull final CurveFitAlgorithm algorithm, final double startParam, final double endParam, @NotNull final FitAccuracy accuracy) {
		final Function<P, IPoint3D> mapper = getMapper3D();
		return Types.view(getControlPolygon().viewParamFitPoints(algorithm, getKnotVector(), startParam, endParam, accuracy),
				p -> p.view(mapper));
	}

	@NotNull
	default Indexable<ParametricLinePoint<IPoint3D>> calcParamFitPoints3D(@NotNull final CurveFitAlgorithm algorithm, @NotNull final FitAccuracy accuracy) {
		final Interval r = getParameterInterval();
		return calcParamFitPoints3D(algorithm, r.getStart(), r.getEnd(), accuracy);
	}

	@NotNull
	default Iterable<ParametricLinePoint<IPoint3D>> viewParamFitPoints3D(@NotNull final CurveFitAlgorithm algorithm, @NotNull final FitAccuracy accuracy) {
		final Interval r = getParameterInterval();
		return viewParamFitPoints3D(algorithm, r.getStart(), r.getEnd(), accuracy);
	}

	@NotNull
	default Indexable<P> calcFitPoints(@NotNull final CurveFitAlgorithm algorithm, final double startParam, final double endParam, @NotNull final DoubleIndexable parameters, final @NotNull FitAccuracy accuracy) {
		return Indexable.viewList(getControlPolygon().createFitPoints(algorithm, getKnotVector(), startParam, endParam, parameters, accuracy));
	}

	/**
	 * @return an Indexable of points in 3D space to describe the curve in n dimensions
	 */
	@NotNull
	default Indexable<IPoint3D> viewFitPoints3D(@NotNull final FitAccuracy accuracy) {
		return calcFitPoints(accuracy).view(getPointAccess()::toPoint3D);
	}

	/**
	 * @return an Indexable of points in 3D space to describe the curve in n dimensions
	 */
	@Override
	@NotNull
	default Indexable<IPoint3D> calcFitPoints3D(@NotNull final FitAccuracy accuracy) {
		return viewFitPoints3D(accuracy).frozen();
	}

	/**
	 * Calculates points for a given arbitrary set of increasing parameters.
	 *
	 * @param ts the <code>u</code> values of the curve to be calculated
	 * @return The calculates points in 3D.
	 * @see #calcFitPoints(DoubleIndexable, FitAccuracy)
	 */
	@NotNull
	default Indexable<IPoint3D> viewFitPoints3D(@NotNull final DoubleIndexable ts, @Nullable final FitAccuracy fitAccuracy) {
		final PointAccess<P, MP, D, PE, DE> pointAccess = getPointAccess();
		return calcFitPoints(ts, fitAccuracy).view(pointAccess::toPoint3D);
	}

	/**
	 * Calculates points for a given arbitrary set of increasing parameters.
	 *
	 * @param ts the <code>u</code> values of the curve to be calculated
	 * @return The calculates points in 3D.
	 * @see #calcFitPoints(DoubleIndexable, FitAccuracy)
	 */
	@NotNull
	default Indexable<IPoint3D> calcFitPoints3D(@NotNull final DoubleIndexable ts, @Nullable final FitAccuracy fitAccuracy) {
		return viewFitPoints3D(ts, fitAccuracy).frozen();
	}

	/**
	 * @return an Indexable of points in 2D space to describe the curve
	 */
	@NotNull
	default Indexable<IPoint2D> viewFitPoints2D(@NotNull final FitAccuracy accuracy) {
		return calcFitPoints(accuracy).view(getPointAccess()::toPoint2D);
	}

	/**
	 * @return an Indexable of points in 2D space to describe the curve
	 */
	@Override
	@NotNull
	default Indexable<IPoint2D> calcFitPoints2D(@NotNull final FitAccuracy accuracy) {
		return viewFitPoints2D(accuracy).frozen();
	}

	/**
	 * @return an Indexable of points in 3D space to describe the curve in n dimensions
	 * @see #calcFitPoints(int)
	 */
	@NotNull
	default Indexable<IPoint3D> viewFitPoints3D(final int stepsPerSegment) {
		return calcFitPoints(stepsPerSegment).view(getPointAccess()::toPoint3D);
	}

	/**
	 * @return an Indexable of points in 3D space to describe the curve in n dimensions
	 * @see #calcFitPoints(int)
	 */
	@NotNull
	default Indexable<IPoint3D> calcFitPoints3D(final int stepsPerSegment) {
		return viewFitPoints3D(stepsPerSegment).frozen();
	}

	/**
	 * @return an Indexable of 2D points to describe the curve
	 * @see #calcFitPoints(int)
	 */
	@NotNull
	default Indexable<IPoint2D> viewFitPoints2D(final int stepsPerSegment) {
		return calcFitPoints(stepsPerSegment).view(getPointAccess()::toPoint2D);
	}

	/**
	 * @return an Indexable of 2D points to describe the curve
	 * @see #calcFitPoints(int)
	 */
	@NotNull
	default Indexable<IPoint2D> calcFitPoints2D(final int stepsPerSegment) {
		return viewFitPoints2D(stepsPerSegment).frozen();
	}

	/**
	 * Same as {@link #calcFitPoints(Accuracy, Accuracy)} but returning points in 3D space.
	 *
	 * @param fitAccuracy the desired accuracy
	 * @param knotAccuracy how many knots are calculated in each segment
	 *
	 * @return Indexable object of points to approximate the curve
	 */
	@NotNull
	default Indexable<IPoint3D> calcFitPoints3D(@NotNull final Accuracy fitAccuracy, @NotNull final Accuracy knotAccuracy) {
		return calcFitPoints3D(CurveFitAlgorithm.Direct, new FitAccuracy(fitAccuracy, knotAccuracy));
	}

	/**
	 * Same as {@link #calcFitPoints(CurveFitAlgorithm, FitAccuracy)} but returning points in 3D space.
	 *
	 * @param algorithm   the algorithm to be used
	 * @param accuracy the (fit and knot) accuracy
	 *
	 * @return all control polygon coordinates of the mapped u values
	 */
	@NotNull
	default Indexable<IPoint3D> viewFitPoints3D(@NotNull final CurveFitAlgorithm algorithm, @NotNull final FitAccuracy accuracy) {
		return calcFitPoints(algorithm, accuracy).view(getPointAccess()::toPoint3D);
	}

	/**
	 * Same as {@link #calcFitPoints(CurveFitAlgorithm, FitAccuracy)} but returning points in 3D space.
	 *
	 * @param algorithm  the algorithm to be used
	 * @param accuracy the (fit and knot) accuracy
	 *
	 * @return all control polygon coordinates of the mapped u values
	 */
	@NotNull
	default Indexable<IPoint3D> calcFitPoints3D(@NotNull final CurveFitAlgorithm algorithm, @NotNull final FitAccuracy accuracy) {
		return viewFitPoints3D(algorithm, accuracy).frozen();
	}

	/**
	 * Same as {@link #calcFitPoints(double, double, FitAccuracy)} but returning points in 3D space.
	 *
	 * @return Indexable object of points to approximate the curve
	 */
	@NotNull
	default Indexable<IPoint3D> viewFitPoints3D(final double startParam, final double endParam, @NotNull final FitAccuracy accuracy) {
		return calcFitPoints(startParam, endParam, accuracy).view(getPointAccess()::toPoint3D);
	}

	/**
	 * Same as {@link #calcFitPoints(double, double, Accuracy, Accuracy)} but returning points in 3D space.
	 *
	 * @param startParam the start parameter
	 * @param endParam the end parameter
	 * @param fitAccuracy the desired accuracy
	 * @param knotAccuracy how many knots are calculated in each segment
	 *
	 * @return Indexable object of points to approximate the curve
	 */
	@NotNull
	default Indexable<IPoint3D> calcFitPoints3D(final double startParam, final double endParam, @NotNull final Accuracy fitAccuracy, @NotNull Accuracy knotAccuracy) {
		return calcFitPoints3D(startParam, endParam, new FitAccuracy(fitAccuracy, knotAccuracy));
	}

	/**
	 * Same as {@link #calcFitPoints(double, double, DoubleIndexable, FitAccuracy)} but returning points in 3D space.
	 *
	 * @param startParam the start parameter
	 * @param endParam the end parameter
	 * @param parameters the Indexable double object to map
	 * @param accuracy the (fit and knot) accuracy
	 *
	 * @return all control polygon coordinates of the mapped u values
	 *
	 * @see #calcFitPoints(double, double, DoubleIndexable, FitAccuracy)
	 */
	@NotNull
	default Indexable<IPoint3D> viewFitPoints3D(final double startParam, final double endParam, @NotNull final DoubleIndexable parameters, final @NotNull FitAccuracy accuracy) {
		return calcFitPoints(startParam, endParam, parameters, accuracy).view(getPointAccess()::toPoint3D);
	}

	/**
	 * Same as {@link #calcFitPoints(double, double, DoubleIndexable, FitAccuracy)} but returning points in 3D space.
	 *
	 * @param startParam the start parameter
	 * @param endParam the end parameter
	 * @param parameters the Indexable double object to map
	 * @param accuracy the (fit and knot) accuracy
	 *
	 * @return all control polygon coordinates of the mapped u values
	 *
	 * @see #calcFitPoints(double, double, DoubleIndexable, FitAccuracy)
	 */
	@NotNull
	default Indexable<IPoint3D> calcFitPoints3D(final double startParam, final double endParam, @NotNull final DoubleIndexable parameters, final @NotNull FitAccuracy accuracy) {
		return viewFitPoints3D(startParam, endParam, parameters, accuracy).frozen();
	}

	@NotNull
	default Indexable<IPoint2D> viewFitPoints2D(final double startParam, final double endParam, @NotNull final DoubleIndexable parameters, final @NotNull FitAccuracy accuracy) {
		return calcFitPoints(startParam, endParam, parameters, accuracy).view(getPointAccess()::toPoint2D);
	}

	@NotNull
	default Indexable<IPoint2D> calcFitPoints2D(final double startParam, final double endParam, @NotNull final DoubleIndexable parameters, final @NotNull FitAccuracy accuracy) {
		return viewFitPoints2D(startParam, endParam, parameters, accuracy).frozen();
	}

	@NotNull
	default Indexable<IPoint3D> calcFitPoints3D(final double startParam, final double endParam, @NotNull final FitAccuracy accuracy) {
		return viewFitPoints3D(startParam, endParam, accuracy).frozen();
	}

	/**
	 * Same as {@link #calcFitPoints(CurveFitAlgorithm, double, double, FitAccuracy)} but returning points in 3D space.
	 *
	 * @return all control polygon coordinates of the mapped u values
	 *
	 * @see #calcFitPoints(CurveFitAlgorithm,double, double, FitAccuracy)
	 */
	@NotNull
	default Indexable<IPoint3D> viewFitPoints3D(@NotNull final CurveFitAlgorithm algorithm, final double startParam, final double endParam, @NotNull final Accuracy fitAccuracy, @NotNull Accuracy knotAccuracy) {
		return calcFitPoints(algorithm, startParam, endParam, new FitAccuracy(fitAccuracy, knotAccuracy)).view(getPointAccess()::toPoint3D);
	}

	/**
	 * Same as {@link #calcFitPoints(CurveFitAlgorithm, double, double, FitAccuracy)} but returning points in 3D space.
	 *
	 * @param algorithm   the algorithm to be used
	 * @param startParam the start parameter
	 * @param endParam the end parameter
	 * @param fitAccuracy accuracy to the original curve
	 * @param knotAccuracy how many knots are calculated in each segment
	 *
	 * @return all control polygon coordinates of the mapped u values
	 *
	 * @see #calcFitPoints(CurveFitAlgorithm, double, double, FitAccuracy)
	 */
	@NotNull
	default Indexable<IPoint3D> calcFitPoints3D(@NotNull final CurveFitAlgorithm algorithm, final double startParam, final double endParam, @NotNull final Accuracy fitAccuracy, @NotNull Accuracy knotAccuracy) {
		return viewFitPoints3D(algorithm, startParam, endParam, fitAccuracy, knotAccuracy).frozen();
	}

	@NotNull
	default Indexable<IPoint2D> viewFitPoints2D(@NotNull final Accuracy fitAccuracy, @NotNull final Accuracy knotAccuracy) {
		return calcFitPoints(fitAccuracy, knotAccuracy).view(getPointAccess()::toPoint2D);
	}

	@NotNull
	default Indexable<IPoint2D> calcFitPoints2D(@NotNull final Accuracy fitAccuracy, @NotNull final Accuracy knotAccuracy) {
		return viewFitPoints2D(fitAccuracy, knotAccuracy).frozen();
	}

	@NotNull
	default Indexable<IPoint2D> viewFitPoints2D(@NotNull final CurveFitAlgorithm algorithm, @NotNull final Accuracy fitAccuracy, @NotNull final Accuracy knotAccuracy) {
		return calcFitPoints(algorithm, new FitAccuracy(fitAccuracy, knotAccuracy)).view(getPointAccess()::toPoint2D);
	}

	@NotNull
	default Indexable<IPoint2D> calcFitPoints2D(@NotNull final CurveFitAlgorithm algorithm, @NotNull final Accuracy fitAccuracy, @NotNull final Accuracy knotAccuracy) {
		return viewFitPoints2D(algorithm, fitAccuracy, knotAccuracy).frozen();
	}

	@NotNull
	default Indexable<IPoint2D> viewFitPoints2D(final double startParam, final double endParam, @NotNull final Accuracy fitAccuracy, @NotNull final Accuracy knotAccuracy) {
		return calcFitPoints(startParam, endParam, new FitAccuracy(fitAccuracy, knotAccuracy)).view(getPointAccess()::toPoint2D);
	}

	@NotNull
	default Indexable<IPoint2D> calcFitPoints2D(final double startParam, final double endParam, @NotNull final Accuracy fitAccuracy, @NotNull final Accuracy knotAccuracy) {
		return viewFitPoints2D(startParam, endParam, fitAccuracy, knotAccuracy).frozen();
	}

	@NotNull
	default Indexable<IPoint2D> viewFitPoints2D(@NotNull final CurveFitAlgorithm algorithm, final double startParam, final double endParam, @NotNull final Accuracy fitAccuracy, @NotNull final Accuracy knotAccuracy) {
		return calcFitPoints(algorithm, startParam, endParam, new FitAccuracy(fitAccuracy, knotAccuracy)).view(getPointAccess()::toPoint2D);
	}

	@NotNull
	default Indexable<IPoint2D> calcFitPoints2D(@NotNull final CurveFitAlgorithm algorithm, final double startParam, final double endParam, @NotNull final Accuracy fitAccuracy, @NotNull final Accuracy knotAccuracy) {
		return viewFitPoints2D(algorithm, startParam, endParam, fitAccuracy, knotAccuracy).frozen();
	}

	/**
	 * Returns the u'th curve point and its derivatives up to the given order
	 * in the Euclidean space.
	 *
	 * @param u the parameter
	 * @param order the maximum order of the derivatives
	 *
	 * @return point and derivatives at <code>u</code>,
	 * but in the Euclidean coordinates
	 */
	@NotNull
	default ControlPolygon.PointAndDerivatives<PE, DE> calcEuclideanDerivatives(final double u, final int order) {
		return euclidize(calcDerivatives(u, order), getPointAccess());
	}

	/**
	 * Returns the u'th curve point and its derivatives up to the order
	 * of the curve's degree.
	 *
	 * @param u the parameter
	 *
	 * @return point and derivatives at <code>u</code>
	 */
	@NotNull
	default ControlPolygon.PointAndDerivatives<P, D> calcDerivatives(final double u) {
		return calcDerivatives(u, getDegree());
	}

	/**
	 * Converts the given point and derivatives into the Euclidean space.
	 *
	 * @param derivatives the point and derivatives of this curve
	 *
	 * @return point and derivatives at <code>u</code>,
	 * but in the Euclidean space
	 */
	@NotNull
	default ControlPolygon.PointAndDerivatives<PE, DE> euclidize(@NotNull final ControlPolygon.PointAndDerivatives<P, D> derivatives) {
		final PointAccess<P, MP, D, PE, DE> pointAccess = getPointAccess();
		return euclidize(derivatives, pointAccess);
	}

	/**
	 * Returns a {@link BasicNurbsCurve} which is equivalent to the
	 * NURBS curve described by this interface.
	 *
	 * @return an equivalent {@link BasicNurbsCurve} object
	 */
	@NotNull
	default BasicNurbsCurve<P, MP, D, PE, DE> toBasicNurbsCurve() {
		// The interval of a restricted curve is kept, because the copy is built from this curve.
		return new ConcreteNurbsCurve<>(this);
	}

	@NotNull
	@Override
	default BasicNurbsCurve<P, MP, D, PE, DE> toBasicNurbsCurve(@NotNull final Accuracy accuracy) {
		return toBasicNurbsCurve();
	}

	@NotNull
	@Override
	default Shape toShape(@NotNull final Accuracy accuracy) {
		return toShape(this, accuracy, getKnotVector().isPeriodic());
	}

	/**
	 * Returns a new {@link de.torrino.geom.nurbs.NurbsCurve} from <code>uMin</code>
	 * to <code>uMax</code>. If this range is already used, <code>this</code> is
	 * returned instead.
	 *
	 * @param uMin the minimal parameter value of the returned curve
	 * @param uMax the maximal parameter value of the returned curve
	 *
	 * @return a new nurbs curve.
	 */
	@NotNull
	default NurbsCurve<P, MP, D, PE, DE> withPartialRange(final double uMin, final double uMax) {
		if (uMin >= uMax) {
			throw new IllegalArgumentException(String.format("uMax has to be greater than uMin, but %s <= %s!", uMax, uMin));
		}
		final KnotVector knots = getKnotVector();
		final Interval range = knots.getParameterInterval();
		// Parameters are normalized before comparing, so a range equal to the full interval (also
		// modulo the period for periodic knots) returns this curve instead of a wrapper.
		if (knots.normalizeParameter(uMin) == range.getStart() && knots.normalizeParameter(uMax) == range.getEnd()) {
			return this;
		}
		// The wrapper shares the knot vector and control polygon with this curve. Only the
		// reported interval is reduced to its intersection with the knots' own range.
		final Interval r = knots.intersect(Interval.create(uMin, uMax));
		return new NurbsCurve<>() {
			@NotNull
			@Override
			public PointAccess<P, MP, D, PE, DE> getPointAccess() {
				return NurbsCurve.this.getPointAccess();
			}

			@NotNull
			@Override
			public KnotVector getKnotVector() {
				return knots;
			}

			@NotNull
			@Override
			public ControlPolygon<P, MP, D, PE, DE> getControlPolygon() {
				return NurbsCurve.this.getControlPolygon();
			}

			@NotNull
			@Override
			public Interval getParameterInterval() {
				return r;
			}

			@NotNull
			@Override
			public P calcPoint(final double u) {
				// Points are normalized against the reduced range and the knots' period before
				// evaluation. Derivatives and knot insertion instead reject parameters outside the
				// range.
				final double normalizedU = KnotVector.normalizeParameter(knots.getDegree(), u, r.getStart(), r.getEnd(), knots.getPeriod());
				return NurbsCurve.this.calcPoint(normalizedU);
			}

			@NotNull
			@Override
			public ControlPolygon.PointAndDerivatives<P, D> calcDerivatives(final double u, final int order) {
				if (!r.contains(u)) {
					throw new IllegalArgumentException("Parameter is out of range!");
				}
				return NurbsCurve.this.calcDerivatives(u, order);
			}

			@NotNull
			@Override
			public NurbsCurve<P, MP, D, PE, DE> performKnotInsertion(final double u, final int multiplicity) {
				if (!r.contains(u)) {
					throw new IllegalArgumentException("Parameter is out of range!");
				}
				// Operations that produce a new curve are applied to the full curve and then
				// restricted again. This keeps the range across transformations and insertions.
				return NurbsCurve.this.performKnotInsertion(u, multiplicity).withPartialRange(r);
			}

			@NotNull
			@Override
			public NurbsCurve<P, MP, D, PE, DE> transformed(@NotNull final Transformation2D trafo) {
				return NurbsCurve.this.transformed(trafo).withPartialRange(r);
			}

			@NotNull
			@Override
			public NurbsCurve<P, MP, D, PE, DE> transformed(@NotNull final Transformation3D trafo) {
				return NurbsCurve.this.transformed(trafo).withPartialRange(r);
			}

			@NotNull
			@Override
			public NurbsCurve<?, ?, ?, IPoint3D, IVector3D> transformed3D(@NotNull final Transformation3D trafo) {
				return NurbsCurve.this.transformed3D(trafo).withPartialRange(r);
			}

			@NotNull
			@Override
			public NurbsCurve<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> projected(@NotNull final Transformation3D trafo) {
				return NurbsCurve.this.projected(trafo).withPartialRange(r);
			}

			@NotNull
			@Override
			public NurbsCurve<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> toRational3D() {
				return NurbsCurve.this.toRational3D().withPartialRange(r);
			}

			@NotNull
			@Override
			public ParametricCurve<P, MP, D, PE, DE> subCurve(final double uMin, final double uMax) {
				// Delegates to the outer curve, so the new range is not clipped to this wrapper's
				// range.
				return NurbsCurve.this.withPartialRange(uMin, uMax);
			}
		};
	}

	/**
	 * Returns a new {@link de.torrino.geom.nurbs.NurbsCurve} from <code>Interval.getStart()</code>
	 * to <code>Interval.getEnd()</code>. If this range is already used, <code>this</code> is
	 * returned instead.
	 *
	 * @param r the new parameter interval of the returned curve
	 *
	 * @return a new nurbs curve.
	 */
	@NotNull
	default NurbsCurve<P, MP, D, PE, DE> withPartialRange(@NotNull Interval r) {
		final Interval currentRange = getParameterInterval();
		// Unbounded interval ends fall back to the current parameter range.
		final double uMin = r.hasUnboundStart() ? currentRange.getStart() : r.getStart();
		final double uMax = r.hasUnboundEnd() ? currentRange.getEnd() : r.getEnd();
		return withPartialRange(uMin, uMax);
	}

	@NotNull
	@Override
	default BasicNurbsCurve<P, MP, D, PE, DE> withMappedInterval(@NotNull Interval range) {
		// The range is applied first, and the result is then converted into a standalone curve.
		return withPartialRange(range).toBasicNurbsCurve();
	}

	/**
	 * This method attempts to create a new NURBS curve of the given
	 * degree which has the same shape as <code>this</code> NURBS curve.
	 *
	 * @param targetDegree the target degree for the new NURBS curve.
	 *
	 * @return either <code>this</code> if it has already the right degree,
	 * or a new NURBS curve of the target degree
	 *
	 * @throws IllegalArgumentException if <code>targetDegree</code> is lower than the current degree
	 */
	@NotNull
	default NurbsCurve<P, MP, D, PE, DE> elevateDegreeTo(final int targetDegree) {
		// Only raising the degree is supported. Asking for the current degree returns this curve
		// unchanged.
		final int degree = getDegree();
		if (targetDegree < degree) {throw new IllegalArgumentException("Cannot elevate to lower degree!");}
		if (targetDegree == degree) {
			return this;
		}
		final PointAccess<P, MP, D, PE, DE> pointAccess = getPointAccess();
		final Indexable<Coordinate> coordinateIndexable = pointAccess.getAllCoordinates();

		ControlPolygon<P, MP, D, PE, DE> cp = getControlPolygon();
		MP[] controlPoints = pointAccess.makeMutPointArray(cp.size());
		for (int i = controlPoints.length - 1; i >= 0; i--) {
			controlPoints[i] = pointAccess.toMutable(cp.get(i));
		}
		KnotVector knotVector = getKnotVector();
		double[] knots = knotVector.knots;

		int n = controlPoints.length;
		final int t = targetDegree - degree;
		int m = n + degree;
		n = targetDegree;
		final int n_2 = n >> 1;

		double[] coeffs = null;
		final double[][] bezalfs = new double[n + 1][degree + 1];
		bezalfs[n][degree] = 1.0;
		bezalfs[0][0] = 1.0;
		// bezalfs[i][mi] holds the degree-elevation coefficient C(degree, mi) * C(t, i - mi) /
		// C(n, i). Only the first half is computed here. For degree 2 raised to 3 (n = 3, t = 1):
		// row 1 is {1/3, 2/3}.
		for (int i = 1; i <= n_2; i++) {
			final double inv_binomi = 1.0 / KnotVector.BINOMINAL_COEFFICIENTS[n][i];
			final int max = Math.min(degree, i);
			final int min = Math.max(0, i - t);
			for (int mi = min; mi <= max; mi++) {
				bezalfs[i][mi] = inv_binomi * KnotVector.BINOMINAL_COEFFICIENTS[degree][mi] * KnotVector.BINOMINAL_COEFFICIENTS[t][i - mi];
			}
		}
		// The second half mirrors the first, so bezalfs[i][mi] equals bezalfs[n - i][degree - mi].
		// For degree 2 raised to 3, row 2 becomes {0, 2/3, 1/3}.
		for (int i = n_2 + 1; i < n; i++) {
			coeffs = bezalfs[i];
			final int max = Math.min(degree, i);
			final int min = Math.max(0, i - t);
			for (int mi = min; mi <= max; mi++) {
				coeffs[mi] = bezalfs[n - i][degree - mi];
			}
		}

		int mh = n;
		int kind = n + 1;
		int r = -1;
		int a = degree;
		int b = degree + 1;
		int cind = 1;
		double ua = knots[0];

		MP[] bpts = pointAccess.makeMutPointArray(degree + 1);
		MP[] rpts = pointAccess.makeMutPointArray(n + 1);
		MP[] rbpts = pointAccess.makeMutPointArray(degree - 1);
		// Upper bound for the number of elevated control points. For 5 control points of degree 2
		// raised to 3, this gives 5 + 1 * (5 - 2) = 8. The arrays are trimmed to the real count
		// cind when the result is built.
		MP[] newcp = pointAccess.makeMutPointArray(controlPoints.length + t * (controlPoints.length - degree));
		double[] newknot = new double[newcp.length + n + 1];
		double[] alfs = new double[degree + 1];

		newcp[0] = pointAccess.toMutable(cp.get(0));
		for (int i = 0; i <= n; i++) {
			newknot[i] = ua;
		}
		System.arraycopy(controlPoints, 0, bpts, 0, degree + 1);
		while (b < m) {
			final int start = b;
			// Skips over equal knots, so that mul counts the multiplicity of the knot ub that ends
			// the current Bezier segment.
			while (b < m && knots[b] == knots[b + 1]) {
				b++;
			}
			final int mul = b - start + 1;
			mh = mh + mul + t;
			double ub = knots[b];
			final int oldr = r;
			r = degree - mul;
			// _z is the first elevated point that is new after the previous removal step, and lbz
			// is the last one that belongs to this segment. Both depend on how often a knot was
			// inserted, which is r for this segment and oldr for the previous one.
			final int _z = oldr > 0 ? (oldr + 2) / 2 : 1;
			final int lbz = r > 0 ? n - (r + 1) / 2 : n;
			if (r > 0) {
				// Insert knots
				final double numer = ub - ua;
				for (int k = degree; k > mul; k--) {
					alfs[k - mul - 1] = numer / (knots[a + k] - ua);
				}
				// When the knot is interior (r > 0), it is inserted r more times so that the
				// current Bezier piece is split off. After each pass the last point of bpts is
				// kept in rbpts, because it seeds the next segment.
				for (int j = 1; j <= r; j++) {
					final int save = r - j;
					final int s = mul + j;
					for (int k = degree; k >= s; k--) {
						final double al = alfs[k - s];
						final int g = k;
						final double beta = 1.0 - al;
						final MP blended = pointAccess.makeMutablePoint();
						MutableCoordinates.applyBinary((g1, g2) -> al * g1 + beta * g2, coordinateIndexable, blended, bpts[g], bpts[g - 1]);
						bpts[g] = blended;
					}
					rbpts[save] = bpts[degree];
				}
			}

			// Degree elevate Bezier
			for (int k = _z; k <= n; k++) {
				// Convex combination
				final int min = Math.min(degree, k);
				final int max = Math.max(0, k - t);
				// multAdd below accumulates into rpts[k], and the arrays are reused for every
				// segment. Without this reset, the previous segment's sum would leak into this
				// one.
				rpts[k] = pointAccess.makeMutablePoint(); // clear out the reused entry
				for (int mi = max; mi <= min; mi++) {
					MutableCoordinates.multAdd(coordinateIndexable, rpts[k], bezalfs[k][mi], bpts[mi]);
				}
			}

			// Following code may remove knots
			if (oldr > 1) {
				int first = kind - 2;
				int last = kind;
				final double den = ub - ua;
				final double bet = (ub - newknot[kind - 1]) / den;
				for (int tr = 1; tr < oldr; tr++) {
					int i = first;
					int j = last;
					int kj = j - kind + 1;
					while (j - i > tr) {
						if (i < cind) {
							// Alpha on left side
							double alf = (ub - newknot[i]) / (ua - newknot[i]);
							final double beta = 1.0 - alf;
							MutableCoordinates.applyBinary((g1, g2) -> alf * g1 + beta * g2, coordinateIndexable, newcp[i], newcp[i], newcp[i - 1]);
						}
						if (j >= _z) {
							if (j - tr <= kind - n + oldr) {
								// Alpha on right side
								double alf = (ub - newknot[j - tr]) / den;
								final double beta = 1.0 - alf;
								MutableCoordinates.applyBinary((g1, g2) -> alf * g1 + beta * g2, coordinateIndexable, rpts[kj], rpts[kj], rpts[kj + 1]);
							} else {
								final double beta = 1.0 - bet;
								MutableCoordinates.applyBinary((g1, g2) -> bet * g1 + beta * g2, coordinateIndexable, rpts[kj], rpts[kj], rpts[kj + 1]);
							}
						}
						i++;
						j--;
						kj--;
					}
					first--;
					last++;
				}
			}
			// a equals degree only on the first segment, whose leading knots were already written
			// before the loop. Later segments append the elevated interior knot here.
			if (a != degree) { // if the knot is not repeated
				for (int i = 0; i < n - oldr; i++) {
					newknot[kind++] = ua;
				}
			}
			for (int i = _z; i <= lbz; i++) { // load the control points
				newcp[cind++] = pointAccess.makeMutablePointFrom(rpts[i]);
			}
			// Prepares the next Bezier segment. Its first r points are the ones saved during knot
			// insertion, and the rest are copied from the original control points.
			if (b < m) { // set up for next pass through the loop
				System.arraycopy(rbpts, 0, bpts, 0, r);
				System.arraycopy(controlPoints, b - degree + r, bpts, r, degree + 1 - r);
				a = b;
				b++;
				ua = ub;
			} else { // end knots
				// Clamps the end with n + 1 copies of the last knot, matching the n + 1 copies of
				// the first knot written before the loop.
				for (int i = 0; i <= n; i++) {
					newknot[kind + i] = ub;
				}
			}
		}

		int num = cind;
		@SuppressWarnings("unchecked")
		ImmutableControlPolygon<P, MP, D, PE, DE> result = new ImmutableControlPolygon<>(pointAccess, num, Types.view(Types.asList(newcp), pointAccess::toElement));
		// The knot array was sized by the same upper bound as newcp. Only num + targetDegree + 1
		// knots are valid for num control points.
		KnotVector newKnots = new KnotVector(targetDegree, knotVector.getPeriod(), Arrays.copyOf(newknot, num + targetDegree + 1));
		return new ConcreteNurbsCurve<>(newKnots, result, false);
	}

	/**
	 * Writes this curve to an XML file at the given path.
	 *
	 * @throws IOException if something goes wrong
	 */
	default void storeXml(@NotNull String path) throws IOException {
		// The writer is closed before the stream, so buffered XML is flushed into the file before
		// it closes. The writer indents by 2.
		try (OutputStream outputStream = new BufferedOutputStream(Files.newOutputStream(Paths.get(path)))) {
			try (SimpleXmlWriter writer = new SimpleXmlWriter(new OutputStreamStringCollector(outputStream), 2)) {
				storeInnerXml(writer);
			}
		}
	}

	@NotNull
	@Override
	default String getXmlReaderMethod() {
		// The reader method is chosen by dimension, so loading creates the matching 2D or 3D
		// curve.
		return is3D()
				? "de.torrino.geom.nurbs.BasicNurbsCurve#fromXmlElement3D"
				: "de.torrino.geom.nurbs.BasicNurbsCurve#fromXmlElement2D";
	}

	@Override
	default void storeInnerXml(@NotNull SimpleXmlWriter writer) {
		toBasicNurbsCurve().storeInnerXml(writer);
	}

	/**
	 * Calculates curve points by stepping through each segment of the curve
	 * with a fixed number of steps.
	 *
	 * @param stepsPerSegment the number of desired points per segment; must be at least one.
	 * @return a countable object to calculate the desired points, if needed
	 */
	@NotNull
	default Countable<P> calcFitPointsFast(final int stepsPerSegment) {
		if (stepsPerSegment < 1) {
			throw new IllegalArgumentException("Need at least 1 step per segment, but got " + stepsPerSegment);
		}
		final Interval r = getParameterInterval();
		final double[] knots = getKnotVector().getValidKnotSpansBetween(r.getStart(), r.getEnd());
		// There is one point at every segment start plus stepsPerSegment - 1 points inside each
		// segment, plus the final end point. For example, 3 boundaries and 4 steps give 2 * 4 + 1
		// = 9 points.
		final int size = (knots.length - 1) * stepsPerSegment + 1;
		return new Countable<>() {
			@Override
			public int size() {
				return size;
			}

			@NotNull
			@Override
			public Iterator<P> iterator() {
				return new Iterator<>() {
					private CurveStepper<P, MP> stepper;
					private int index;

					@Override
					public boolean hasNext() {
						return index < size;
					}

					@Override
					public P next() {
						if (index >= size) {
							throw new NoSuchElementException("Iterating too far!");
						}
						// A fresh stepper starts at each segment boundary to limit accumulated
						// stepping error. The last index reuses the last segment's stepper, since
						// no segment starts at the final boundary. Every iterator has its own
						// stepper, so iterations are independent.
						if (index < size - 1 && index % stepsPerSegment == 0) {
							int segment = index / stepsPerSegment;
							stepper = new HybridCurveStepper<>(NurbsCurve.this.getDegree(), knots[segment], (knots[segment + 1] - knots[segment]) / stepsPerSegment, NurbsCurve.this.getPointAccess(), NurbsCurve.this::calcPoint);
						} else {
							stepper.forward();
						}
						index++;
						return stepper.getCurrentPoint();
					}
				};
			}
		};
	}

	@NotNull
	default Countable<IPoint2D> calcFitPointsFast2D(final int stepsPerSegment) {
		PointAccess<P, MP, D, PE, DE> pointAccess = getPointAccess();
		return calcFitPoints(stepsPerSegment).view(pointAccess::toPoint2D);
	}

	@NotNull
	default Countable<IPoint3D> calcFitPointsFast3D(final int stepsPerSegment) {
		PointAccess<P, MP, D, PE, DE> pointAccess = getPointAccess();
		return calcFitPoints(stepsPerSegment).view(pointAccess::toPoint3D);
	}

	@Override
	@NotNull
	default NurbsCurve<P, MP, D, PE, DE> reverse(boolean shouldReverse) {
		return shouldReverse ? reversed() : this;
	}

	@Override
	@NotNull
	default NurbsCurve<P, MP, D, PE, DE> reversed() {
		// Reversal always goes through a basic copy, so the result is a BasicNurbsCurve.
		return toBasicNurbsCurve().reversed();
	}

	@NotNull
	default Function<P, IPoint2D> getMapper2D() {
		final PointAccess<P, MP, D, PE, DE> pointAccess = getPointAccess();
		return pointAccess::toPoint2D;
	}

	@NotNull
	default Function<P, IPoint3D> getMapper3D() {
		final PointAccess<P, MP, D, PE, DE> pointAccess = getPointAccess();
		return pointAccess::toPoint3D;
	}

	@NotNull
	static BasicNurbsCurve<?, ?, ?, ?, ?> loadFromXml(@NotNull String path) throws IOException, SAXException, ParserConfigurationException {
		final Document document = XmlTool.loadFromFile(path);
		final Element rootElement = document.getDocumentElement();
		return BasicNurbsCurve.fromXmlElement(rootElement);
	}

	@SuppressWarnings("unchecked")
	@NotNull
	static <P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates, PE extends Coordinates, DE extends Coordinates>
	ControlPolygon.PointAndDerivatives<PE, DE> euclidize(@NotNull ControlPolygon.PointAndDerivatives<P, D> derivatives, @NotNull PointAccess<P, MP, D, PE, DE> pointAccess) {
		// The Euclidean point is the projected curve point. The derivatives are added one order at
		// a time below, because order k uses the Euclidean derivatives of all lower orders.
		final ControlPolygon.PointAndDerivatives<PE, DE> ed = new ControlPolygon.PointAndDerivatives<>(derivatives.getU(),
				pointAccess.projectPoint(derivatives.point),
				derivatives.derivatives.size(),
				derivatives.standard);
		// Rational derivatives follow C(k) = (A(k) - sum over i = 1..k of C(k, i) * w(i) * C(k -
		// i)) / w. Here A(k) is the homogeneous derivative, w(i) is its weight, and C(0) is the
		// Euclidean point. The loop therefore needs ed to be filled in increasing order.
		if (pointAccess.isRational()) {
			var coordinateIndexable = pointAccess.getNonRationalCoordinates();
			final int n = derivatives.getNumCoordinates();
			// A jumping derivative has different incoming and outgoing values at the parameter,
			// for example at a knot. Both sides go through the same formula separately.
			if (derivatives.derivatives.isJumping()) {
				final MP Aders = pointAccess.makeMutablePoint(),
						Ader2 = pointAccess.makeMutablePoint();
				// This assumes the point weight is nonzero. A zero weight yields infinity here.
				double w = 1.0 / derivatives.point.get(Coordinate.W);

				for (int k = 1; k < n; k++) {
					final Derivative<D> v1 = derivatives.getDerivative(k - 1);
					Aders.setFrom(v1.getIncoming());
					Ader2.setFrom(v1.getOutgoing());
					for (int i = 1; i <= k; i++) {
						final Derivative<D> v2 = derivatives.getDerivative(i - 1);
						final double weight1 = v2.getIncoming().get(Coordinate.W);
						final double weight2 = v2.getOutgoing().get(Coordinate.W);
						final Derivative<DE> derivativeE = ed.getDerivative(k - i - 1);
						// A zero weight derivative adds nothing to the sum, so it is skipped.
						if (weight1 != 0.0) {
							MutableCoordinates.multSubtract(coordinateIndexable, Aders, KnotVector.BINOMINAL_COEFFICIENTS[k][i] * weight1, derivativeE.getIncoming());
						}
						if (weight2 != 0.0) {
							MutableCoordinates.multSubtract(coordinateIndexable, Ader2, KnotVector.BINOMINAL_COEFFICIENTS[k][i] * weight2, derivativeE.getOutgoing());
						}
					}
					MutableCoordinates.mult(coordinateIndexable, Aders, w);
					MutableCoordinates.mult(coordinateIndexable, Ader2, w);
					// The result is a vector, so its weight is set to 0 before it is converted and
					// projected.
					Aders.set(Coordinate.W, 0.0);
					Ader2.set(Coordinate.W, 0.0);
					ed.derivatives.addDerivative(Derivative.create(pointAccess.projectDerivative(pointAccess.toDerivative(Aders)), pointAccess.projectDerivative(pointAccess.toDerivative(Ader2))));
				}
			} else {
				final MP Aders = pointAccess.makeMutablePoint();
				for (int k = 1; k < n; k++) {
					Aders.setFrom(derivatives.getCoordinates(k));
					for (int i = 1; i <= k; i++) {
						final double weight = derivatives.getCoordinates(i).get(Coordinate.W);
						if (weight != 0.0) {
							MutableCoordinates.multSubtract(coordinateIndexable, Aders, KnotVector.BINOMINAL_COEFFICIENTS[k][i] * weight, ed.getCoordinates(k - i));
						}
					}
					MutableCoordinates.mult(coordinateIndexable, Aders, 1.0 / derivatives.point.get(Coordinate.W));
					Aders.set(Coordinate.W, 0.0);
					ed.derivatives.addDerivative(Derivative.create(pointAccess.projectDerivative(pointAccess.toDerivative(Aders))));
				}
			}
		} else {
			for (Derivative<D> derivative : derivatives.derivatives) {
				ed.derivatives.addDerivative(derivative.project(pointAccess));
			}
		}
		return ed;
	}

	/**
	 * Returns a NURBS curve describing a unit arc (i.e. radius 1) with
	 * an arc degree of <code>Math.abs(angle)</code>,
	 * where negative angles generate clockwise curves.
	 *
	 * @param angle the desired angle
	 *
	 * @return a new nurbs curve which represents an arc
	 */
	@NotNull
	static ConcreteNurbsCurve<IHomCoords2D, HomCoords2D, IHomCoords2D, IPoint2D, IVector2D> createUnitArc2D(@NotNull Angle angle) {
		angle = angle.clamped(true);
		// Angles are folded into (0, 360]. Both 0° and multiples of 360° give a full circle, and
		// negative angles only change the direction through dPhi.
		double degr = Math.abs(angle.degrees()) % 360.0;
		if (degr == 0.0) {
			degr = 360.0;
		}

		int arcs;
		// Each quadratic rational piece covers at most 90°, so that its middle weight cos(dPhi /
		// 2) stays positive. For example, 180° uses 2 arcs, 5 control points, and a middle weight
		// of cos(45°) ≈ 0.7071.
		if (degr <= 90.0) {
			arcs = 1;
		} else if (degr <= 180.0) {
			arcs = 2;
		} else if (degr <= 270.0) {
			arcs = 3;
		} else {
			arcs = 4;
		}

		final double dPhi = angle.radians() / arcs;
		final int nControlPoints = 2 * arcs;
		final double w1 = Math.cos(0.5 * dPhi);

		final ImmutableHomCoords2D startPoint = new ImmutableHomCoords2D(1.0, 0.0, 1.0);
		final RationalControlPolygon2D ctlpts = new RationalControlPolygon2D(nControlPoints + 1);
		ctlpts.add(startPoint);
		for (int i = 1; i <= arcs; i++) {
			final double angle2 = (i - .5) * dPhi;
			final ImmutableHomCoords2D point2 = new ImmutableHomCoords2D(Math.cos(angle2), Math.sin(angle2), w1);
			ctlpts.add(point2);
			final double angle3 = (double) i * dPhi;
			final ImmutableHomCoords2D point3 = new ImmutableHomCoords2D(Math.cos(angle3), Math.sin(angle3), 1.0);
			ctlpts.add(point3);
		}

		// Load the knot vector
		final double[] knots = new double[nControlPoints + 1 + 3];
		final double dKnot = 1.0 / arcs;
		Arrays.fill(knots, nControlPoints + 1, knots.length, 1.0);
		for (int i = 3; i < nControlPoints + 1; i++) {
			knots[i] = dKnot * ((i - 3) / 2 + 1);
		}
		// The parameter interval ends at the full circle divided by the absolute angle, so this
		// value depends on the arc size.
		final double endTime = Angle.FULL_CIRCLE_DEGREES.div(angle.abs());
		return new ConcreteNurbsCurve<>(new KnotVector(2, new BasicInterval(0.0, endTime), knots), ctlpts);
	}

	/**
	 * Returns a NURBS curve describing an elliptical arc with
	 * the given center, axes and angle.
	 * The <code>rotation</code>, if given, is the angle of the
	 * <code>xAxis</code> towards the x-Axis of the current
	 * coordinate system.
	 *
	 * @param center the center of the arc
	 * @param xAxis the x-axis of the ellipse
	 * @param yAxis the y-axis of the ellipse
	 * @param rotation the rotation of the elipse (optional)
	 * @param angle the desired angle
	 *
	 * @return a new nurbs curve which represents an arc
	 */
	@NotNull
	static ConcreteNurbsCurve<IHomCoords2D, HomCoords2D, IHomCoords2D, IPoint2D, IVector2D> createEllipticalArc2D(@NotNull IPoint2D center, @NotNull IVector2D xAxis, @NotNull IVector2D yAxis, @NotNull Angle rotation, @NotNull Angle angle) {
		ConcreteNurbsCurve<IHomCoords2D, HomCoords2D, IHomCoords2D, IPoint2D, IVector2D> unitArc = createUnitArc2D(angle);
		return unitArc.transformed(new Matrix3X2(xAxis.getX(), yAxis.getX(), center.getX(),
				xAxis.getY(), yAxis.getY(), center.getY()).mult(TrafoUtil.createRotation2D(rotation)));
	}

	/**
	 * Returns a NURBS curve describing a circular arc with
	 * the given center, radius and start angle.
	 *
	 * @param center the center of the arc
	 * @param radius the radius
	 * @param startAngle the start angle of the arc
	 * @param angle the amount of the arc
	 *
	 * @return a new nurbs curve which represents an arc
	 */
	@NotNull
	static ConcreteNurbsCurve<IHomCoords2D, HomCoords2D, IHomCoords2D, IPoint2D, IVector2D> createCircularArc2D(@NotNull IPoint2D center, final double radius, @NotNull Angle startAngle, @NotNull Angle angle) {
		// The y axis chosen here has determinant -radius² together with the x axis, which mirrors
		// the unit arc. The arc therefore runs in the opposite rotational sense from
		// createUnitArc2D for the same angle sign.
		return createEllipticalArc2D(
				center,
				new ImmutableVector2D(radius * startAngle.cos(), radius * startAngle.sin()),
				new ImmutableVector2D(radius * startAngle.sin(), -radius * startAngle.cos()),
				Angle.ZERO_DEGREES,
				angle
		);
	}

	/**
	 * Returns a NURBS curve describing a circular arc in 3D space with
	 * the given center, radius and start angle.
	 *
	 * @param center the center of the arc
	 * @param xAxis the x-axis of the arc's plane
	 * @param yAxis the y-axis of the arc's plane
	 * @param radius the radius
	 * @param startAngle the start angle of the arc on the x/y plane
	 * @param angle the amount of the arc
	 *
	 * @return a new nurbs curve which represents an arc
	 */
	@NotNull
	static ConcreteNurbsCurve<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> createCircularArc3D(@NotNull IPoint3D center, @NotNull IVector3D xAxis, @NotNull IVector3D yAxis, final double radius, @NotNull Angle startAngle, @NotNull Angle angle) {
		ConcreteNurbsCurve<IHomCoords2D, HomCoords2D, IHomCoords2D, IPoint2D, IVector2D> curve2d = createEllipticalArc2D(
				IPoint2D.ZERO,
				new ImmutableVector2D(radius, 0),
				new ImmutableVector2D(0, radius),
				Angle.ZERO_DEGREES,
				angle
		);
		// The axes are normalized, so only radius sets the size. Non-perpendicular axes are only
		// reported. The arc is still built, with z taken from their cross product.
		xAxis = xAxis.getNormalized();
		yAxis = yAxis.getNormalized();
		if (Math.abs(xAxis.mult(yAxis)) > 1e-8) {
			Debug.warn("createCircularArcs3D() called with non-perpendicular x and y!");
		}
		IVector3D zAxis = xAxis.cross(yAxis).getNormalized();
		// Applied right to left: first rotate by startAngle in the x/y plane, then map into the
		// plane spanned by the axes, then move to center.
		Transformation3D trafo = Transformation3D.createTranslation(center)
				.mult(Matrix3X3.fromColumns(xAxis, yAxis, zAxis))
				.mult(Transformation3D.createZRotation(startAngle));
		ControlPolygon<IHomCoords2D, HomCoords2D, IHomCoords2D, IPoint2D, IVector2D> unrotatedCP = curve2d.controlPolygon;
		RationalControlPolygon3D controlPolygon = new RationalControlPolygon3D(Types.map(new ArrayList<>(unrotatedCP.size()), unrotatedCP, trafo::mult));
		return new ConcreteNurbsCurve<>(curve2d.knotVector, controlPolygon);
	}

	/**
	 * Returns a NURBS curve describing an elliptical arc in 3D space with
	 * the given center, axes, rotation and angle.
	 *
	 * @param center the center of the arc
	 * @param xAxis the x-axis of the ellipse
	 * @param yAxis the y-axis of the ellipse
	 * @param rotation the rotation of the elipse (optional)
	 * @param angle the amount of the arc
	 *
	 * @return a new nurbs curve which represents an arc
	 */
	@NotNull
	static ConcreteNurbsCurve<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> createEllipticalArc3D(@NotNull IPoint3D center, @NotNull IVector3D xAxis, @NotNull IVector3D yAxis, @NotNull Angle rotation, @NotNull Angle angle) {
		ConcreteNurbsCurve<IHomCoords2D, HomCoords2D, IHomCoords2D, IPoint2D, IVector2D> curve2d = createEllipticalArc2D(
				IPoint2D.ZERO,
				new ImmutableVector2D(1, 0),
				new ImmutableVector2D(0, 1),
				rotation,
				angle
		);
		if (Math.abs(xAxis.getNormalized().mult(yAxis.getNormalized())) > 1e-8) {
			Debug.warn("createCircularArcs3D() called with non-perpendicular x and y!");
		}
		IVector3D zAxis = xAxis.cross(yAxis).getNormalized();
		// Unlike the circular variant, the axes are used without normalization. Their lengths
		// scale the ellipse, and only z is normalized.
		Transformation3D trafo = TrafoUtil.createTranslation3D(center)
				.mult(new Matrix3X3(
						xAxis.getX(), yAxis.getX(), zAxis.getX(),
						xAxis.getY(), yAxis.getY(), zAxis.getY(),
						xAxis.getZ(), yAxis.getZ(), zAxis.getZ()
				));
		ControlPolygon<IHomCoords2D, HomCoords2D, IHomCoords2D, IPoint2D, IVector2D> unrotatedCP = curve2d.controlPolygon;
		RationalControlPolygon3D controlPolygon = new RationalControlPolygon3D(Types.map(new ArrayList<>(unrotatedCP.size()), unrotatedCP, trafo::mult));
		return new ConcreteNurbsCurve<>(curve2d.knotVector, controlPolygon);
	}

	@NotNull
	static ConcreteNurbsCurve<IPoint2D, Point2D, IVector2D, IPoint2D, IVector2D> createLine2D(@NotNull IPoint2D start, @NotNull IPoint2D end) {
		// Two control points with a linear 0–1 knot vector give a straight segment. createPoint2D
		// uses the same point twice, which makes a zero-length line.
		return new ConcreteNurbsCurve<>(KnotVector.LINEAR_0_1, new NonRationalControlPolygon2D(start, end));
	}

	@NotNull
	static ConcreteNurbsCurve<IPoint2D, Point2D, IVector2D, IPoint2D, IVector2D> createPoint2D(@NotNull IPoint2D point) {
		return createLine2D(point, point);
	}

	@NotNull
	static ConcreteNurbsCurve<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D> createLine3D(@NotNull IPoint3D start, @NotNull IPoint3D end) {
		return new ConcreteNurbsCurve<>(KnotVector.LINEAR_0_1, new NonRationalControlPolygon3D(start, end));
	}

	@NotNull
	static ConcreteNurbsCurve<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D> createPoint3D(@NotNull IPoint3D point) {
		return createLine3D(point, point);
	}

	@NotNull
	static ConcreteNurbsCurve<IPoint2D, Point2D, IVector2D, IPoint2D, IVector2D> createPolyline2D(@NotNull IPoint2D... points) {
		if (points.length < 2) {
			throw new IllegalArgumentException(String.format("Not enough points for a polyline: %d!", points.length));
		}
		return new ConcreteNurbsCurve<>(KnotVector.linear(points.length), new NonRationalControlPolygon2D(points));
	}

	@NotNull
	static ConcreteNurbsCurve<IPoint2D, Point2D, IVector2D, IPoint2D, IVector2D> createPolyline2D(@NotNull Collection<? extends IPoint2D> points) {
		if (points.size() < 2) {
			throw new IllegalArgumentException(String.format("Not enough points for a polyline: %d!", points.size()));
		}
		return new ConcreteNurbsCurve<>(KnotVector.linear(points.size()), new NonRationalControlPolygon2D(points));
	}

	@NotNull
	static <P extends IPoint2D>ConcreteNurbsCurve<IPoint2D, Point2D, IVector2D, IPoint2D, IVector2D> createPolyline2D(@NotNull Indexable<P> points, boolean closed) {
		// A polyline needs at least two points.
		if (points.size() < 2) {
			throw new IllegalArgumentException(String.format("Not enough points for a polyline: %d!", points.size()));
		}
		// A closed polyline repeats the first point at the end and marks the knots as periodic.
		if (closed) {
			KnotVector newKnots = KnotVector.linear(points.size() + 1).periodic();
			return new ConcreteNurbsCurve<>(newKnots, new NonRationalControlPolygon2D(points.withAppendedItem(points.get(0))));
		} else {
			return new ConcreteNurbsCurve<>(KnotVector.linear(points.size()), new NonRationalControlPolygon2D(points));
		}
	}

	@NotNull
	static ConcreteNurbsCurve<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D> createPolyline3D(@NotNull IPoint3D... points) {
		if (points.length < 2) {
			throw new IllegalArgumentException(String.format("Not enough points for a polyline: %d!", points.length));
		}
		return new ConcreteNurbsCurve<>(KnotVector.linear(points.length), new NonRationalControlPolygon3D(points));
	}

	@NotNull
	static ConcreteNurbsCurve<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D> createPolyline3D(@NotNull Collection<? extends IPoint3D> points) {
		if (points.size() < 2) {
			throw new IllegalArgumentException(String.format("Not enough points for a polyline: %d!", points.size()));
		}
		return new ConcreteNurbsCurve<>(KnotVector.linear(points.size()), new NonRationalControlPolygon3D(points));
	}

	@NotNull
	static ConcreteNurbsCurve<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D> createPolyline3D(@NotNull Countable<? extends IPoint3D> points) {
		if (points.size() < 2) {
			throw new IllegalArgumentException(String.format("Not enough points for a polyline: %d!", points.size()));
		}
		return new ConcreteNurbsCurve<>(KnotVector.linear(points.size()), new NonRationalControlPolygon3D(points));
	}

	/**
	 * Creates a linear NURBS curve between the two given points.
	 *
	 * @param p1     the first point
	 * @param p2     the second point
	 * @param access the PointAccess with which to describe the curve
	 *
	 * @return a new {@link BasicNurbsCurve}.
	 */
	@NotNull
	static <TP extends Coordinates, TMP extends MutableCoordinates, TD extends Coordinates, TPE extends Coordinates, TDE extends Coordinates>
	BasicNurbsCurve<TP, TMP, TD, TPE, TDE> createLine(@NotNull PointAccess<TP, TMP, TD, TPE, TDE> access, @NotNull TP p1, @NotNull TP p2) {
		// The point access decides the dimension and whether the line is rational, because the two
		// points are stored through it as given.
		return new ConcreteNurbsCurve<>(KnotVector.LINEAR_0_1, new ImmutableControlPolygon<>(access, p1, p2));
	}

	/**
	 * Converts the given NURBS curve into an open shape.
	 *
	 * @param curve the curve to convert
	 * @param accuracy the fit accuracy
	 *
	 * @return a new shape describing the curve
	 */
	@NotNull
	static <TP extends Coordinates>Shape toShape(@NotNull NurbsCurve<TP, ?, ?, ?, ?> curve, @NotNull Accuracy accuracy) {
		return toShape(curve, accuracy, false);
	}

	/**
	 * Converts the given NURBS curve into a shape.
	 *
	 * @param curve the curve to convert
	 * @param accuracy the fit accuracy
	 * @param closed closes the resulting shape
	 *
	 * @return a new shape describing the curve
	 */
	@NotNull
	static <TP extends Coordinates>Shape toShape(@NotNull NurbsCurve<TP, ?, ?, ?, ?> curve, @NotNull Accuracy accuracy, boolean closed) {
		return toShape(curve, new FitAccuracy(accuracy), closed);
	}

	/**
	 * Same as {@link #toShape(NurbsCurve, Accuracy)} but with a fit accuracy.
	 *
	 * @param accuracy the accuracy needed
	 *
	 * @return a new shape describing this curve
	 */
	@NotNull
	static <TP extends Coordinates>Shape toShape(@NotNull NurbsCurve<TP, ?, ?, ?, ?> curve, @NotNull FitAccuracy accuracy) {
		return toShape(curve, accuracy, false);
	}

	/**
	 * Same as {@link #toShape(NurbsCurve, Accuracy, boolean)} but with a fit accuracy.
	 * Non-rational curves of degree 2 or 3 are converted into Bezier segments,
	 * all others are approximated by a polyline.
	 *
	 * @param accuracy the accuracy needed
	 * @param closed closes the resulting shape
	 *
	 * @return a new shape describing this curve
	 */
	@NotNull
	static <TP extends Coordinates>Shape toShape(@NotNull NurbsCurve<TP, ?, ?, ?, ?> curve, @NotNull FitAccuracy accuracy, boolean closed) {
		final int deg = curve.getDegree();
		var pointAccess = curve.getPointAccess();
		// Java2D paths only hold polynomial quadratic and cubic pieces. Rational curves, lines and
		// higher degrees are approximated by a polyline instead.
		if (pointAccess.isRational() || deg == 1 || deg > 3) {
			PolylineShape polyline = GeometryTool.createPolyline(Winding.NonZero, curve.calcFitPoints2D(accuracy));
			polyline.setClosed(closed);
			return polyline;
		} else {
			List<? extends BezierSegment<TP, ?, ?, ?, ?>> splitList = curve.toBasicNurbsCurve().decompose();
			if (splitList.isEmpty()) {
				return GeometryTool.EMPTY_SHAPE_NON_ZERO;
			}

			GeneralShape shape = GeometryTool.createGeneralShape(Winding.NonZero);
			// Bezier segments are drawn one after the other, each starting at the end of the
			// previous one, so only the very first point needs moveTo. Only degrees 2 and 3 reach
			// the switch below.
			shape.moveTo(pointAccess.toPoint2D(splitList.get(0).get(0)));
			for (BezierSegment<TP, ?, ?, ?, ?> segment : splitList) {
				switch (deg) {
					case 2:
						shape.quadTo(pointAccess.toPoint2D(segment.get(1)), pointAccess.toPoint2D(segment.get(2)));
						break;
					case 3:
						shape.curveTo(pointAccess.toPoint2D(segment.get(1)), pointAccess.toPoint2D(segment.get(2)), pointAccess.toPoint2D(segment.get(3)));
						break;
				}
			}
			if (closed) {
				shape.closePath();
			}
			return shape;
		}
	}


	/**
	 * Data class to describe a projection of a point onto a NURBS curve.
	 *
	 * @param <PE> the point type of calculated points
	 * @param <DE> the derivative vector types
	 */
	final class ProjectionInfo<PE extends Coordinates, DE extends Coordinates> extends ParametricCurve.ProjectionInfo<PE, DE> {
		/**
		 * absCosine is |cos| of the angle between the tangent and the offset to the target. It is 0
		 * where the offset is perpendicular to the curve, as at a closest point. A position equal to
		 * the target, or a zero first derivative, makes it 0/0 = NaN.
		 */
		final double absCosine;
		final double nextU;
		final double derivative1LenSquared;

		/**
		 * Creates a new ProjectionInfo from the NurbsCurve and prerequisite initial values.
		 *
		 * @param nurbsCurve the NurbsCurve
		 * @param target the coordinates of the targeted point
		 * @param u the initial parameter value
		 */
		<P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates> ProjectionInfo(@NotNull NurbsCurve<P, MP, D, PE, DE> nurbsCurve, @NotNull PE target, double u) {
			// The point and the derivatives up to order 2 come in Euclidean space from the super
			// class; the Newton step uses the derivatives leaving u.
			super(nurbsCurve, target, u);
			final PointAccess<P, MP, D, PE, DE> pointAccess = nurbsCurve.getPointAccess();
			final DE derivative1 = this.derivative1.getOutgoing();
			final DE derivative2 = this.derivative2.getOutgoing();
			this.derivative1LenSquared = pointAccess.dotEuclid(derivative1, derivative1);
			absCosine = Math.abs(pointAccess.dotEuclid(derivative1, delta)) / Math.sqrt(derivative1LenSquared * distanceSquared);
			// nextU is one Newton step for f(u) = C'(u)·delta, whose derivative is C''(u)·delta +
			// |C'(u)|² when delta is position minus target. A zero denominator gives an infinite or NaN
			// nextU.
			this.nextU = u - pointAccess.dotEuclid(derivative1, delta) / (pointAccess.dotEuclid(derivative2, delta) + derivative1LenSquared);
		}
	}
}
