package de.torrino.geom.param;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Countable;
import de.torrino.generics.DoubleIndexable;
import de.torrino.generics.ExpandableDoubleIndexable;
import de.torrino.generics.Indexable;
import de.torrino.generics.MutableDoubleIndexable;
import de.torrino.generics.tuple.ITuple3;
import de.torrino.generics.tuple.Tuple;
import de.torrino.geom.Accuracy;
import de.torrino.geom.Bounds2D;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.GeometryTool;
import de.torrino.geom.Interval;
import de.torrino.geom.ListPolyline3D;
import de.torrino.geom.Polyline3D;
import de.torrino.geom.PolylineShape;
import de.torrino.geom.nurbs.BasicNurbsCurve;
import de.torrino.geom.nurbs.FitAccuracy;
import de.torrino.geom.nurbs.PointAccess;
import de.torrino.io.xml.SimpleXmlWriter;
import de.torrino.io.xml.XmlStorable;
import de.torrino.io.xml.XmlTool;
import de.torrino.math.MathUtil;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.MutableCoordinates;
import de.torrino.trafo.Transformation2D;
import de.torrino.trafo.Transformation3D;

import java.awt.Shape;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.PrimitiveIterator;
import java.util.function.DoubleUnaryOperator;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Interface for parametric curves.
 * This is a continuously defined function <code>C</code> mapping parameter values from the interval <code>A</code>
 * into values in a set of points <code>P</code>,
 * The parameter set <code>A</code> is a topological connected set in the real numbers.
 * A result value <code>C(a)</code> for a parameter value <code>a in A</code> is called a <em>point</em>
 *
 * @param <P>  generic type used to represent points
 * @param <MP> generic type used to represent mutable points, may be the same as <code>P</code>
 * @param <D>  generic type used to represent derivatives, may be the same as <code>P</code>
 * @param <PE> generic type used to represent points in euclid coordinates, may be the same as <code>P</code>
 * @param <DE> generic type used to represent derivatives in euclid coordinates, may be the same as <code>D</code>
 */
public interface ParametricCurve<P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates, PE extends Coordinates, DE extends Coordinates>
		extends XmlStorable {
	/**
	 * Default accuracy for projections to curves produced by these curves.
	 */
	@NotNull Accuracy DEFAULT_EUCLID_ACCURACY = new Accuracy(0.0001, false);

	/**
	 * Default for maxCosine in the project overloads that take no cosine argument.
	 */
	static final double DEFAULT_COSINE_ACCURACY = 1e-3;

	/**
	 * The segment boundaries of the curves when 0 and 1 are used as inner boundaries
	 */
	static final @NotNull DoubleIndexable SEGMENT_BOUNDARIES_0_1 = DoubleIndexable.viewArray(0.0, 1.0);

	static final String XML_TAG_PARAM_CURVE = "paramCurve";
	static final String XML_ATTR_READ_METHOD = "read";

	static final Derivative<IVector2D> ZERO_DERIVATIVE_2D = Derivative.create(IVector2D.ZERO);

	static final Derivative<IVector3D> ZERO_DERIVATIVE_3D = Derivative.create(IVector3D.ZERO);

/**
 * Test whether the underlying underlying Euclid coordinates are 2D.
 *
 * @return {@code true} iff the underlying underlying Euclid coordinates are 2D
 */
	default boolean is2D() {
	return getPointAccess().getDimensionality() == 2;
}

/**
 * Test whether the underlying underlying Euclid coordinates are 3D.
 *
 * @return {@code true} iff the underlying underlying Euclid coordinates are 3D
 */
	default boolean is3D() {
	return getPointAccess().getDimensionality() == 3;
}

/**
 * Test whether the underlying point coordinates are rational.
 *
 * @return {@code true} iff the underlying point coordinates are rational
 * @see PointAccess#isRational()
 */
	default boolean isRational() {
	return getPointAccess().isRational();
}

	@NotNull Interval getParameterInterval();

	@NotNull DoubleIndexable getSegmentBoundaries();

/**
 * Return a measure of the complexity of the segments of this curve.
 * The purpose of this is an estimation for the number of test parameters per segment, see {@link #initialFitParams(int)}.
 *
 * @return an estimate of the complexity of the segments of this curve
 */
	int getSegmentComplexity();

/**
 * Return a sub curve of this curve.
 *
 * @param uStart start parameter of the sub curve
 * @param uEnd   end parameter of the sub curve
 * @return a new curve
 */
	@NotNull
	ParametricCurve<P, MP, D, PE, DE> subCurve(final double uStart, final double uEnd);

/**
 * Return a sub curve of this curve.
 *
 * @param in {@link Interval} specifying the parameter range for the subcurve
 * @return a new curve parameterized in the interval <em>in</em>
 */
	default @NotNull ParametricCurve<P, MP, D, PE, DE> subCurve(final @NotNull Interval in) {
	return subCurve(in.getStart(), in.getEnd());
}

/**
 * Generate the initial set of u for parameters to fit this curve.
 *
 * @return an {@link Indexable} of <code>double</code> values to serve as parameters to obtain points to fit this curve
 */
	default @NotNull DoubleIndexable initialFitParams() {
	return initialFitParams(1);
}
/**
 * Generate the initial set of u for parameters to fit this curve.
 *
 * @return an {@link Indexable} of <code>double</code> values to serve as parameters to obtain points to fit this curve
 */
	default @NotNull DoubleIndexable initialFitParams(final int multi) {
	// multi must be at least 1.
	if (multi <= 0) {
		throw new IllegalArgumentException("multi has to 1 or higher!");
	}
	// Each segment gets multi times the segment complexity parameters; complexity 3 and multi 2
	// give 6. A product below 1 makes createTestParams throw.
	return createTestParams(getSegmentBoundaries(), multi * getSegmentComplexity());
}

/**
 * Create test discretisation parameters based on curve segment breakpoints.
 *
 * @param segmentBoundaries    the parameter values of the curves segment boundaries (including start and end!)
 * @param pointsPerSegment the number of test parameters to inject between any two segment boundaries
 * @return an {@link Indexable} for test parameters
 */
    static @NotNull DoubleIndexable createTestParams(final @NotNull DoubleIndexable segmentBoundaries, final int pointsPerSegment) {
	if (pointsPerSegment < 1) {
		throw new IllegalArgumentException("pointsPerSegment has to be at least 1, but is " + pointsPerSegment);
	}
	// With one parameter per segment the boundaries themselves are the test parameters.
	if (pointsPerSegment == 1) {
		return segmentBoundaries.frozen();
	}

	final double spanDivider = 1.0 / pointsPerSegment;
	final DoubleIndexable knotSpans = segmentBoundaries.deltas();

	// Each span gets one parameter per step, and the final boundary is added once. Example:
	// boundaries [0,1,3] with pointsPerSegment 2 give size 2*2+1 = 5 and the values 0, 0.5, 1, 2,
	// 3.
	final int size = (segmentBoundaries.size() - 1) * pointsPerSegment + 1;
	return new DoubleIndexable.Base() {
			@Override
			public double get(final int index) {
				// The last index has no span after it, so the span formula below cannot be used
				// and the value is taken from segmentBoundaries directly.
				if (index == size - 1) {
					return segmentBoundaries.gyt(-1);
				} else {
					// knot selects the span and knotOffset the step within it. Index 3 in the
					// example above gives knot 1, offset 1, and 1 + 1*2*0.5 = 2.
					final int knot = index / pointsPerSegment;
					final int knotOffset = index % pointsPerSegment;

					return segmentBoundaries.get(knot) + knotOffset * knotSpans.get(knot) * spanDivider;
				}
			}

			@Override
			public int size() {
				return size;
			}
		};
}

	/**
	 * Same test parameters as createTestParams, turned into a MutableDoubleIndexable.
	 */
	static @NotNull MutableDoubleIndexable createMutableTestParams(final @NotNull DoubleIndexable in, final int n) {
	return MutableDoubleIndexable.fromDoubleIndexable(createTestParams(in, n));
}

	@NotNull P calcPoint(final double u);

	default @NotNull PE calcPointEuclid(final double u) {
	return getPointAccess().projectPoint(calcPoint(u));
}

	@NotNull PointAccess<P, MP, D, PE, DE> getPointAccess();

	@NotNull Bounds2D getFastBounds2D();

	@NotNull Bounds3D getFastBounds3D();

	boolean isPeriodic();

	@NotNull ParametricCurve<P, MP, D, PE, DE> transformed(final @NotNull Transformation3D trf);

	@NotNull ParametricCurve<?, ?, ?, IPoint3D, IVector3D> transformed3D(final @NotNull Transformation3D trf);

	@NotNull ParametricCurve<P, MP, D, PE, DE> transformed(final @NotNull Transformation2D trf);

	@NotNull ParametricCurve<P, MP, D, PE, DE> reversed();

	@NotNull Indexable<P> calcFitPoints(final @NotNull FitAccuracy fitAccuracy);

	boolean isLinear();

	/**
 * Write the inner contents of this curve to the given XML writer.
 * This is called by {@link #storeXml(SimpleXmlWriter) storeXml(writer)} within the {@link #XML_TAG_PARAM_CURVE} tag.
 *
 * @param writer any {@link SimpleXmlWriter}
 */
	void storeInnerXml(final @NotNull SimpleXmlWriter writer);

	@NotNull String getXmlReaderMethod();

/**
 * Write this object to the given XML writer.
 * The entire object is written within a {@link #XML_TAG_PARAM_CURVE} tag.
 * This is equivalent to writing some opening tag and then calling {@link #storeInnerXml(SimpleXmlWriter) storeInnerXml(writer)},
 * followed by some closing tag.
 * The default implementation does exactly that, with {@link #XML_TAG_PARAM_CURVE} as object tag and {@link #XML_ATTR_READ_METHOD} naming by {@link #getXmlReaderMethod()}.
 *
 * The resulting tag should be parsed by some static {@link Method} with signature {@link Element} &rarr; <i>T</i>,
 * where <i>T</i> is some subtype of {@link ParametricCurve}.
 * A typical usage is to have this in the <em>implementing</em> class:
 * <pre>{@code
 * @Override
 * public void storeInnerXml(@NotNull SimpleXmlWriter writer) {
 *     writer.begin("myCurveTag1", "version", 1);
 *     /* store actual data
 *     writer.end("myCurveTag1");
 * }
 *
 * @Override
 * public String getXmlReaderMethod() {
 *     return "de.torrino.geom.MyCurveReader#fromXmlElement";
 * }
 * }</pre>
 * and then the class should feature the following <em>static</em> method:
 * <pre>{@code
 * @NotNull
 * public static MyCurve fromXmlElement(@NotNull Element element) throws SAXException {
 *     XmlTool.checkTagAndVersion(element, "myCurveTag1", 1);
 *     /* extract data
 *
 *     return new MyCurve(/* extracted data);
 * }
 * }</pre>
 *
 * @param writer any {@link SimpleXmlWriter}
 */
	@Override
	default void storeXml(final @NotNull SimpleXmlWriter writer) {
	// The read attribute holds "className#methodName" in the form fromXmlElement splits. The
	// version written here is the one checked there.
	writer.begin(XML_TAG_PARAM_CURVE, "version", 1, XML_ATTR_READ_METHOD, getXmlReaderMethod());
	storeInnerXml(writer);
	writer.end(XML_TAG_PARAM_CURVE);
}

/**
 * Read in a three-dimensional parametric curve from the given XML element.
 *
 * @param e an {@link Element} for a &lt;paramCurve&gt; tag
 * @return a {@link ParametricCurve} recreating this three-dimensional parameterized curve.
 * @throws SAXException in case an error occurs
 */
	static @NotNull ParametricCurve<?, ?, ?, IPoint3D, IVector3D> fromXmlElement3D(final @NotNull Element e) throws SAXException {
	final ParametricCurve<?, ?, ?, ?, ?> curve = fromXmlElement(e);

	// isFlat decides between 2D and 3D. The unchecked cast below relies on a non-flat curve using
	// IPoint3D and IVector3D as its Euclid types.
	if (curve.getPointAccess().isFlat()) {
		throw new SAXException("Expected a 3D curve, but got a 2D one!");
	}
	@SuppressWarnings("unchecked") final ParametricCurve<?, ?, ?, IPoint3D, IVector3D> ret = (ParametricCurve<?, ?, ?, IPoint3D, IVector3D>) curve;
	return ret;
}

/**
 * Read in a two-dimensional parametric curve from the given XML element.
 *
 * @param e an {@link Element} for a &lt;paramCurve&gt; tag
 * @return a {@link ParametricCurve} recreating this two-dimensional parameterized curve.
 * @throws SAXException in case an error occurs
 */
	static @NotNull ParametricCurve<?, ?, ?, IPoint2D, IVector2D> fromXmlElement2D(final @NotNull Element e) throws SAXException {
	final ParametricCurve<?, ?, ?, ?, ?> curve = fromXmlElement(e);

	// Mirror of the 3D check: the unchecked cast below relies on a flat curve using IPoint2D and
	// IVector2D as its Euclid types.
	if (!curve.getPointAccess().isFlat()) {
		throw new SAXException("Expected a 2D curve, but got a 3D one!");
	}
	@SuppressWarnings("unchecked") final ParametricCurve<?, ?, ?, IPoint2D, IVector2D> ret = (ParametricCurve<?, ?, ?, IPoint2D, IVector2D>) curve;
	return ret;
}

/**
 * Read in a parametric curve from the given XML element.
 *
 * @param e an {@link Element} for a &lt;paramCurve&gt; tag
 * @return a {@link ParametricCurve} recreating this parameterized curve.
 * @throws SAXException in case an error occurs
 */
	static @NotNull ParametricCurve<?, ?, ?, ?, ?> fromXmlElement(final @NotNull Element e) throws SAXException {
	// Version 1 must match the version written by storeXml.
	XmlTool.checkTagAndVersion(e, XML_TAG_PARAM_CURVE, 1);
	// The single child is the element written by storeInnerXml, and it is what the reader method
	// receives.
	final Element paramElement = XmlTool.getSingleChild(e);
	final String reader = XmlTool.getValue(e, XML_ATTR_READ_METHOD);
	// Pattern.quote makes split treat "#" literally. The value must contain exactly one "#".
	// "a#b#c" gives three parts, and "a#" gives one part because split drops trailing empty
	// strings, so both are rejected.
	final String[] split = reader.split(Pattern.quote("#"));
	if (split.length != 2) {
		throw new SAXException(String.format("Expecting argument in the form className#methodName, but got %s!", reader));
	}
	try {
		// The class is loaded without initialization through the class loader of ParametricCurve.
		// getDeclaredMethod finds only methods declared on that class itself, with exactly one
		// Element parameter.
		final Method m = Class.forName(split[0], false, ParametricCurve.class.getClassLoader()).getDeclaredMethod(split[1], Element.class);
		// The method is invoked below with a null receiver, so it has to be static.
		if (!Modifier.isStatic(m.getModifiers())) {
			throw new SAXException(String.format("Expecting a method %s to be static!", reader));
		}
		// Checking the return type up front lets the cast after invoke succeed for any non-null
		// result.
		if (!ParametricCurve.class.isAssignableFrom(m.getReturnType())) {
			throw new SAXException(String.format("Expecting a method %s to return a parametric curve!", reader));
		}
		return (ParametricCurve<?, ?, ?, ?, ?>) m.invoke(null, paramElement);
	} catch (final ClassNotFoundException cnfe) {
		throw new SAXException(String.format("Could not find class %s necessary to recreate parametric curve!", split[0]), cnfe);
	} catch (final NoSuchMethodException e1) {
		throw new SAXException(String.format("Could not find method %s.%s(Element)!", split[0], split[1]), e1);
	} catch (final InvocationTargetException e2) {
		// A SAXException thrown by the reader is passed on unchanged. Other exceptions are wrapped
		// with their own cause, and any other Throwable, such as an Error, is wrapped together
		// with the InvocationTargetException.
		Throwable cause = e2.getTargetException();
		if (cause instanceof SAXException) {
			throw (SAXException) cause;
		} else if (cause instanceof Exception) {
			throw new SAXException(String.format("Parametric curve recreation by %s failed with unexpected exception!", reader), (Exception) cause);
		}
		throw new SAXException(String.format("Parametric curve recreation by %s failed with unexpected exception!", reader), e2);
	} catch (final IllegalAccessException e1) {
		throw new SAXException(String.format("Cannot access reader method %s for recreating parametric curve!", reader), e1);
	}
}

	boolean isPoint();

	@NotNull Derivative<D> calcDerivative1(final double u);

	@NotNull Derivative<D> calcDerivative2(final double u);

	default @NotNull Derivative<DE> calcDerivative1Euclid(final double u) {
	return calcDerivative1(u).project(getPointAccess());
}

	default @NotNull Derivative<DE> calcDerivative2Euclid(final double u) {
	return calcDerivative2(u).project(getPointAccess());
}

	default @NotNull ITuple3<P, Derivative<D>, Derivative<D>> calcPointAndDerivatives(final double u) {
	return Tuple.of(calcPoint(u), calcDerivative1(u), calcDerivative2(u));
}

	default @NotNull ITuple3<PE, Derivative<DE>, Derivative<DE>> calcPointAndDerivativeEuclid(final double u) {
	final PointAccess<P, MP, D, PE, DE> access = getPointAccess();
	final ITuple3<P, Derivative<D>, Derivative<D>> ders = calcPointAndDerivatives(u);
	return Tuple.of(access.projectPoint(ders._1()), ders._2().project(access), ders._3().project(access));
}

	default @NotNull DoubleUnaryOperator getProjectionIntervalMapper() {
	// This mapper is applied to every nextU computed in NextStep. It therefore decides what
	// happens to Newton steps that leave the parameter interval, and the choice depends only on
	// isPeriodic().
	return isPeriodic() ? getParameterInterval()::periodicMap : getParameterInterval()::restrict;
}

	default @Nullable ProjectionInfo<PE, DE> project(final @NotNull PE pos) {
	return project(pos, DEFAULT_EUCLID_ACCURACY);
}

	default @Nullable ProjectionInfo<PE, DE> project(final @NotNull PE pos, final @NotNull Accuracy a) {
	return project(pos, a, DEFAULT_COSINE_ACCURACY);
}

	default @Nullable ProjectionInfo<PE, DE> project(final @NotNull PE pos, final @NotNull Accuracy a, final double maxCosine) {
	final Countable<ProjectionInfo<PE, DE>> projections = project(this, pos, a, maxCosine);
	// Returns null when no projection was found, and otherwise the first entry of the result of
	// the static project.
	return projections.isEmpty() ? null : projections.first();
}

	default @NotNull Indexable<IPoint3D> calcFitPoints3D(final @NotNull FitAccuracy fitAccuracy) {
	return calcFitPoints(fitAccuracy).view(getPointAccess()::toPoint3D);
}

	default @NotNull Indexable<IPoint2D> calcFitPoints2D(final @NotNull FitAccuracy fitAccuracy) {
	return calcFitPoints(fitAccuracy).view(getPointAccess()::toPoint2D);
}

	default @NotNull IPoint3D calcPoint3D(double u) {
	return getPointAccess().toPoint3D(calcPoint(u));
}

	default @NotNull IPoint2D calcPoint2D(double u) {
	return getPointAccess().toPoint2D(calcPoint(u));
}

/**
 * Calculate the start point of this parametric curve.
 *
 * @return a <em>point</em> from the parameter set <code>P</code> for the starting point of the curve
 * @see #getParameterInterval()
 */
	default @NotNull P calcStartPoint() {
	return calcPoint(getParameterInterval().getStart());
}

/**
 * Calculate the start point of this parametric curve.
 *
 * @return a 3D point for the starting point of the curve
 * @see #getParameterInterval()
 */
	default @NotNull IPoint3D calcStartPoint3D() {
	return calcPoint3D(getParameterInterval().getStart());
}

/**
 * Calculate the start point of this parametric curve.
 *
 * @return a 2D point for the starting point of the curve
 * @see #getParameterInterval()
 */
	default @NotNull IPoint2D calcStartPoint2D() {
	return calcPoint2D(getParameterInterval().getStart());
}

/**
 * Calculate the end point of this parametric curve.
 *
 * @return a <em>point</em> from the parameter set <code>P</code> for the end point of the curve
 * @see #getParameterInterval()
 */
	default @NotNull P calcEndPoint() {
	return calcPoint(getParameterInterval().getEnd());
}

/**
 * Calculate the end point of this parametric curve.
 *
 * @return a 3D point for the end point of the curve
 * @see #getParameterInterval()
 */
	default @NotNull IPoint3D calcEndPoint3D() {
	return calcPoint3D(getParameterInterval().getEnd());
}

/**
 * Calculate the end point of this parametric curve.
 *
 * @return a 2D point for the end point of the curve
 * @see #getParameterInterval()
 */
	default @NotNull IPoint2D calcEndPoint2D() {
	return calcPoint2D(getParameterInterval().getEnd());
}

/**
 * Calculate number of sample points of this parametric curve, using the given u-values for the samples.
 *
 * @param uValues an {@link Indexable} of <code>double</code> values in the range of {@link #getParameterInterval()} at which points of the curve are calculated
 * @return a (finite, ordered) collection of <em>points</em> included in this curve for the given u-values
 */
	default @NotNull Indexable<P> calcFitPoints(@NotNull DoubleIndexable uValues) {
	return uValues.view(this::calcPoint).frozen();
}

/**
 * Calculate number of sample points of this parametric curve, using the given u-values for the samples.
 *
 * @param uValues an {@link Indexable} of <code>double</code> values in the range of {@link #getParameterInterval()} at which points of the curve are calculated
 * @return a (finite, ordered) collection of <em>3D points</em> included in this curve for the given u-values
 */
	default @NotNull Indexable<IPoint3D> calcFitPoints3D(@NotNull DoubleIndexable uValues) {
	PointAccess<P, MP, D, PE, DE> access = getPointAccess();
	return calcFitPoints(uValues).view(access::toPoint3D);
}

/**
 * Calculate number of sample points of this parametric curve, using the given u-values for the samples.
 *
 * @param uValues an {@link Indexable} of <code>double</code> values in the range of {@link #getParameterInterval()} at which points of the curve are calculated
 * @return a (finite, ordered) collection of <em>2D points</em> included in this curve for the given u-values
 */
	default @NotNull Indexable<IPoint2D> calcFitPoints2D(@NotNull DoubleIndexable uValues) {
	PointAccess<P, MP, D, PE, DE> access = getPointAccess();
	return calcFitPoints(uValues).view(access::toPoint2D);
}

/**
 * Return this curve or its reversed version.
 *
 * @param reverse flag whether to reverse this curve
 * @return a {@link ParametricCurve} of the same type and geometry, but with the parameter interval reversed, if <code>reverse==true</code> and this otherwise.
 */
	default @NotNull ParametricCurve<P, MP, D, PE, DE> reverse(final boolean reverse) {
	return reverse ? reversed() : this;
}

	/**
	 * The wrapper built by withMappedInterval(Interval) overrides this overload, so re-mapping a
	 * wrapper through this overload composes the mappings instead of nesting wrappers.
	 */
	default @NotNull ParametricCurve<P, MP, D, PE, DE> withMappedInterval(final double newFirst, final double newLast) {
	return withMappedInterval(Interval.create(newFirst, newLast));
}


/**
 * Create a wrapped version of this parametric curve mapping the original parameter domain to the given {@link Interval}.
 * In case this object already has the given parameter domain interval, this object is returned.
 *
 * @param newInterval a {@link Interval} for the new parameter domain
 * @return a {@link ParametricCurve} with {@link #getParameterInterval() parameter interval} <code>newInterval</code> and geometry identical to this curve
 */
	default @NotNull ParametricCurve<P, MP, D, PE, DE> withMappedInterval(@NotNull final Interval newInterval) {
	if (!newInterval.isValid()) {
		throw new IllegalArgumentException("Cannot map to invalid interval!");
	}
	if (newInterval.isUnbound()) {
		throw new IllegalArgumentException("Cannot map to unbound interval!");
	}
	final Interval myInterval = getParameterInterval();
	// A scale and offset cannot map a singular interval onto a non-singular one or back, so only
	// matching kinds pass.
	if (newInterval.isSingular() ^ myInterval.isSingular()) {
		final String mine = myInterval.isSingular() ? "singular" : "non-singular";
		final String other = newInterval.isSingular() ? "singular" : "non-singular";
		throw new IllegalArgumentException("Cannot map " + mine + " interval to " + other + " interval!");
	}
	// Returning this avoids wrapping a curve in an identity mapping.
	if (newInterval.equals(myInterval)) {
		return this;
	}

	// scale and offset map a parameter v of newInterval to scale*v + offset in this curve's
	// interval. Example: this curve on [2,4] and newInterval [0,1] give scale 2 and offset 2, so v
	// = 0.5 maps to 3.
	final double scale;
	// A singular interval has extent 0, and the ratio would divide by zero. A scale of 1 then only
	// shifts the single parameter value onto this curve's one.
	if (myInterval.isSingular()) {
		scale = 1.0;
	} else {
		scale = myInterval.getExtent() / newInterval.getExtent();
	}
	final double offset = myInterval.getStart() - scale * newInterval.getStart();

	return new ParametricCurve<P, MP, D, PE, DE>() {
		@Override
		public @NotNull Interval getParameterInterval() {
			return newInterval;
		}

		@Override
		public @NotNull DoubleIndexable getSegmentBoundaries() {
// must not call getParameterInterval() here!
			return ParametricCurve.this.getSegmentBoundaries().viewOp(u -> scale * u + offset);
		}

		@Override
		public int getSegmentComplexity() {
			return ParametricCurve.this.getSegmentComplexity();
		}

		@Override
		public @NotNull ParametricCurve<P, MP, D, PE, DE> subCurve(final double uStart, final double uEnd) {
			// The range is translated into the wrapped curve's parameters for cutting and then
			// mapped back, so the sub curve runs over exactly [uStart, uEnd] as the caller gave
			// it.
			return ParametricCurve.this.subCurve(scale * uStart + offset, scale * uEnd + offset).withMappedInterval(Interval.create(uStart, uEnd));
		}

		@Override
		public @NotNull P calcPoint(final double u) {
			return ParametricCurve.this.calcPoint(scale * u + offset);
		}

		@Override
		public @NotNull PointAccess<P, MP, D, PE, DE> getPointAccess() {
			return ParametricCurve.this.getPointAccess();
		}

		@Override
		public @NotNull Bounds2D getFastBounds2D() {
			return ParametricCurve.this.getFastBounds2D();
		}

		@Override
		public @NotNull Bounds3D getFastBounds3D() {
			return ParametricCurve.this.getFastBounds3D();
		}

		@Override
		public boolean isPeriodic() {
			return ParametricCurve.this.isPeriodic();
		}

		@Override
		public @NotNull ParametricCurve<P, MP, D, PE, DE> transformed(final @NotNull Transformation3D trf) {
			return ParametricCurve.this.transformed(trf).withMappedInterval(newInterval);
		}

		@Override
		public @NotNull ParametricCurve<?, ?, ?, IPoint3D, IVector3D> transformed3D(final @NotNull Transformation3D trf) {
			return ParametricCurve.this.transformed3D(trf).withMappedInterval(newInterval);
		}

		@Override
		public @NotNull ParametricCurve<P, MP, D, PE, DE> transformed(final @NotNull Transformation2D trf) {
			return ParametricCurve.this.transformed(trf).withMappedInterval(newInterval);
		}

		@Override
		public @NotNull ParametricCurve<P, MP, D, PE, DE> reversed() {
			return ParametricCurve.this.reversed().withMappedInterval(newInterval.negated());
		}

		@Override
		public @NotNull Indexable<P> calcFitPoints(final @NotNull FitAccuracy fitAccuracy) {
			return ParametricCurve.this.calcFitPoints(fitAccuracy); // TODO improve
		}

		@Override
		public boolean isLinear() {
			return ParametricCurve.this.isLinear();
		}

		@Override
		public void storeInnerXml(final @NotNull SimpleXmlWriter writer) {
			// The new interval is stored in attributes, and the wrapped curve is written as a
			// complete nested paramCurve element. The reader named below has to restore both.
			writer.begin("curve_with_mapped_interval", "version", 1, "start", newInterval.getStart(), "end", newInterval.getEnd());
			ParametricCurve.this.storeXml(writer);
			writer.end("curve_with_mapped_interval");
		}

		@Override
		public @NotNull String getXmlReaderMethod() {
			return "de.torrino.geom.param.ParametricCurveTools#intervalWrapperFromXmlElement";
		}

		@Override
		public boolean isPoint() {
			return ParametricCurve.this.isPoint();
		}

		@Override
		public @NotNull Derivative<D> calcDerivative1(final double u) {
			// Chain rule for the mapping v → scale*v + offset: the first derivative is multiplied
			// by scale, and the second one below by scale². With scale 10 the factors are 10 and
			// 100.
			final Derivative<D> der = ParametricCurve.this.calcDerivative1(scale * u + offset).scaled(getPointAccess(), scale);
			if (der.isJumping()) {
				// At the ends of newInterval only the side lying inside the interval counts, so a
				// jumping derivative is cut to outgoing at the start and to incoming at the end.
				// The tests use exact ==, so only parameters exactly equal to the ends are
				// affected.
				if (u == newInterval.getStart()) {
					return der.onlyOutgoing();
				} else if (u == newInterval.getEnd()) {
					return der.onlyIncoming();
				}
			}
			return der;
		}

		@Override
		public @NotNull Derivative<D> calcDerivative2(final double u) {
			final Derivative<D> der2 = ParametricCurve.this.calcDerivative2(scale * u + offset).scaled(getPointAccess(), scale * scale);
			if (der2.isJumping()) {
				if (u == newInterval.getStart()) {
					return der2.onlyOutgoing();
				} else if (u == newInterval.getEnd()) {
					return der2.onlyIncoming();
				}
			}
			return der2;
		}

		@Override
		public @NotNull ParametricCurve<P, MP, D, PE, DE> withMappedInterval(final double newFirst, final double newLast) {
			// Re-mapping a wrapper composes into the wrapped curve's domain instead of stacking
			// another wrapper. If the composed range matches the wrapped curve's own interval
			// within 1e-8 of its extent, the unwrapped curve is returned. For an extent of 10 the
			// tolerance is 1e-7; for a singular interval it is 0, so only an exact match
			// qualifies.
			final double myFirst = scale * newFirst + offset;
			final double myLast = scale * newLast + offset;
			final double epsilon = myInterval.getExtent() * 1e-8;
			if (Math.abs(myFirst - myInterval.getStart()) <= epsilon && Math.abs(myLast - myInterval.getEnd()) <= epsilon) {
				return ParametricCurve.this;
			}
			return ParametricCurve.this.withMappedInterval(myFirst, myLast);
		}

		@Override
		public @NotNull BasicNurbsCurve<?, ?, ?, PE, DE> toBasicNurbsCurve(@NotNull final Accuracy accuracy) {
			// Conversion happens on the wrapped curve and the result is re-mapped, so the NURBS
			// curve also carries newInterval.
			return ParametricCurve.this.toBasicNurbsCurve(accuracy).withMappedInterval(newInterval);
		}

		@Override
		public @NotNull Shape toShape(@NotNull Accuracy a) {
			// The shape depends only on the geometry, so the parameter mapping plays no part here.
			return ParametricCurve.this.toShape(a);
		}
	};
}

	@NotNull BasicNurbsCurve<?, ?, ?, PE, DE> toBasicNurbsCurve(@NotNull final Accuracy accuracy);

	@NotNull Shape toShape(@NotNull final Accuracy a);

	/**
	 * Calls {@link #project(ParametricCurve, Coordinates, Accuracy)} with the default accuracy.
	 *
	 * @param curve the curve to project to
	 * @param euclidPoint the euclid point to project to this curve
	 * @param <TPE> generic type used to represent points in euclid coordinates, may be the same as <code>P</code>
	 * @param <TDE> generic type used to represent derivatives in euclid coordinates, may be the same as <code>D</code>
	 * @return a {@link Countable} of {@link ProjectionInfo} objects for the possible projections of the given point
	 */
	@NotNull
	static <TPE extends Coordinates, TDE extends Coordinates> Countable<ParametricCurve.ProjectionInfo<TPE, TDE>>
	project(@NotNull final ParametricCurve<?, ?, ?, TPE, TDE> curve, @NotNull final TPE euclidPoint) {
		return project(curve, euclidPoint, DEFAULT_EUCLID_ACCURACY);
	}

	/**
	 * Calls {@link #project(ParametricCurve, Coordinates, Accuracy, double)} with the default cosine accuracy.
	 *
	 * @param curve the curve to project to
	 * @param euclidPoint the euclid point to project to this curve
	 * @param <TPE> generic type used to represent points in euclid coordinates, may be the same as <code>P</code>
	 * @param <TDE> generic type used to represent derivatives in euclid coordinates, may be the same as <code>D</code>
	 * @param accuracy an {@link Accuracy} specifying the required accuracy
	 * @return a {@link Countable} of {@link ProjectionInfo} objects for the possible projections of the given point
	 */
	@NotNull
	static <TPE extends Coordinates, TDE extends Coordinates> Countable<ProjectionInfo<TPE, TDE>>
	project(@NotNull final ParametricCurve<?, ?, ?, TPE, TDE> curve, @NotNull final TPE euclidPoint,
	        @NotNull final Accuracy accuracy) {
		return project(curve, euclidPoint, accuracy, DEFAULT_COSINE_ACCURACY);
	}

	/**
	 * Projects a Euclid point to the given curve.
	 * The test parameters with the smallest distance to the point are used as start values for the projection.
	 *
	 * @param curve the curve to project to
	 * @param euclidPoint the euclid point to project to this curve
	 * @param <TPE> generic type used to represent points in euclid coordinates, may be the same as <code>P</code>
	 * @param <TDE> generic type used to represent derivatives in euclid coordinates, may be the same as <code>D</code>
	 * @param accuracy an {@link Accuracy} specifying the required accuracy
	 * @param maxCosine downscaling factor for testing angle between curve and connecting line
	 * @return a {@link Countable} of {@link ProjectionInfo} objects for the possible projections of the given point
	 */
	@NotNull
	static <TPE extends Coordinates, TDE extends Coordinates> Countable<ProjectionInfo<TPE, TDE>>
	project(@NotNull final ParametricCurve<?, ?, ?, TPE, TDE> curve, @NotNull final TPE euclidPoint,
	        @NotNull final Accuracy accuracy, final double maxCosine) {
		final PointAccess<?, ?, ?, TPE, TDE> access = curve.getPointAccess();

		double minDistSquared = Double.POSITIVE_INFINITY;
		ExpandableDoubleIndexable minParams = ExpandableDoubleIndexable.empty();

		// The test parameters from initialFitParams() are the candidate start values for the
		// projection.
		DoubleIndexable initialParams = curve.initialFitParams();
		if (initialParams.isEmpty()) {
// cannot calculate anything, sorry ...
			return Countable.empty();
		}
		final PrimitiveIterator.OfDouble it = initialParams.doubleIterator();
		while (it.hasNext()) {
			final double u = it.nextDouble();
			final TPE pos = curve.calcPointEuclid(u);

			final double distSquared = access.distSquaredEuclid(pos, euclidPoint);
			// The isEmpty test admits the first sample whatever its distance. A strictly smaller
			// distance replaces the candidate list, and an equal one is appended, so every sample
			// tied for the minimum becomes a start value.
			if (minParams.isEmpty() || distSquared < minDistSquared) {
				minDistSquared = distSquared;
				minParams = ExpandableDoubleIndexable.fromNumbers(u);
			} else if (distSquared == minDistSquared) {
				minParams = minParams.add(u);
			}
		}
		if (minParams.isEmpty()) {
			return Countable.empty();
		}

		final double dSquared;
		// A relative accuracy is resolved against the diagonal length of the fast 3D bounds. The
		// tolerance is squared because it is compared with squared distances.
		if (!accuracy.isAbsolute()) {
			dSquared = MathUtil.square(accuracy.getEpsilon(curve.getFastBounds3D().getExtent().length()));
		} else {
			dSquared = MathUtil.square(accuracy.getEpsilon());
		}

		final Indexable<ProjectionInfo<TPE, TDE>> finalParams = minParams.view(u -> new ProjectionInfo<>(curve, euclidPoint, u));
		return ParametricCurveTools.project(curve, finalParams, dSquared, maxCosine);
	}

	/**
	 * Derivative of a curve at a given parameter.
	 * At segment boundaries the incoming and outgoing derivatives may differ, in which case the derivative jumps.
	 *
	 * @param <TD> generic type used to represent derivatives
	 */
	interface Derivative<TD extends Coordinates> {
		@NotNull TD getIncoming();

		default @NotNull Derivative<TD> onlyIncoming() {
			return create(getIncoming());
		}

		@NotNull TD getOutgoing();

		default @NotNull Derivative<TD> onlyOutgoing() {
			return create(getOutgoing());
		}

		/**
		 * A jump has no single vector; at segment boundaries use getIncoming() or getOutgoing()
		 * instead.
		 */
		default @NotNull TD getVector() {
			if (isJumping()) {
				throw new IllegalStateException("Required single derivative although this derivative jumps!");
			}
			return getIncoming();
		}

		boolean isJumping();

		@NotNull
		<TDE extends Coordinates> Derivative<TDE> project(final @NotNull PointAccess<?, ?, TD, ?, TDE> access);

		@NotNull Derivative<TD> transformed(final @NotNull PointAccess<?, ?, TD, ?, ?> access, final @NotNull Transformation3D trf);

		@NotNull Derivative<TD> transformed(final @NotNull PointAccess<?, ?, TD, ?, ?> access, final @NotNull Transformation2D trf);

		@NotNull Derivative<IVector3D> transformedEuclid(final @NotNull PointAccess<?, ?, ?, ?, TD> access, final @NotNull Transformation3D trf);

		@NotNull Derivative<IVector2D> transformedEuclid(final @NotNull PointAccess<?, ?, ?, ?, TD> access, final @NotNull Transformation2D trf);

		@NotNull Derivative<TD> scaled(final @NotNull PointAccess<?, ?, TD, ?, ?> access, final double factor);

		/**
		 * Create a non-jumping derivative.
		 *
		 * @param inOut incoming and outgoing derivative vector
		 * @param <DD> generic type used to represent derivatives
		 * @return a derivative which does not jump
		 */
		static <DD extends Coordinates> @NotNull Derivative<DD> create(final @NotNull DD inOut) {
			return new Derivative<DD>() {
				@Override
				public @NotNull DD getIncoming() {
					return inOut;
				}

				@Override
				public @NotNull DD getOutgoing() {
					return inOut;
				}

				@Override
				public boolean isJumping() {
					return false;
				}

				@Override
				public @NotNull <TDE extends Coordinates> Derivative<TDE> project(final @NotNull PointAccess<?, ?, DD, ?, TDE> access) {
					return Derivative.create(access.projectDerivative(inOut));
				}

				@Override
				public @NotNull Derivative<DD> transformed(final @NotNull PointAccess<?, ?, DD, ?, ?> access, final @NotNull Transformation3D trf) {
					return Derivative.create(access.getTransformedDerivative(trf, inOut));
				}

				@Override
				public @NotNull Derivative<DD> transformed(final @NotNull PointAccess<?, ?, DD, ?, ?> access, final @NotNull Transformation2D trf) {
					return Derivative.create(access.getTransformedDerivative(trf, inOut));
				}

				@Override
				public @NotNull Derivative<IVector3D> transformedEuclid(final @NotNull PointAccess<?, ?, ?, ?, DD> access, final @NotNull Transformation3D trf) {
					return Derivative.create(access.getTransformedEuclidVector(trf, inOut));
				}

				@Override
				public @NotNull Derivative<IVector2D> transformedEuclid(final @NotNull PointAccess<?, ?, ?, ?, DD> access, final @NotNull Transformation2D trf) {
					// The 2D transformation is applied through its 3D form, and the result is
					// reduced with as2D.
					return Derivative.create(access.getTransformedEuclidVector(trf.as3D(), inOut).as2D());
				}

				@Override
				public @NotNull Derivative<DD> scaled(final @NotNull PointAccess<?, ?, DD, ?, ?> access, final double factor) {
					return Derivative.create(access.multDerivative(inOut, factor));
				}

				@Override
				public @NotNull String toString() {
					return "\u00ab" + inOut + "\u00bb";
				}
			};
		}

		/**
		 * Create a derivative which jumps if incoming and outgoing vectors differ.
		 *
		 * @param in incoming derivative vector
		 * @param out outgoing derivative vector
		 * @param <DD> generic type used to represent derivatives
		 * @return a derivative, non-jumping if both vectors are equal
		 */
		static <DD extends Coordinates> Derivative<DD> create(final @NotNull DD in, final @NotNull DD out) {
			// Exact equals decides. Equal vectors give a non-jumping derivative, so isJumping()
			// returning true always means the two sides differ. The jumping variant rebuilds
			// through this method when it projects, transforms or scales, so sides that become
			// equal collapse to a non-jumping derivative.
			if (in.equals(out)) {
				return create(in);
			}
			return new Derivative<DD>() {
				@Override
				public @NotNull DD getIncoming() {
					return in;
				}

				@Override
				public @NotNull DD getOutgoing() {
					return out;
				}

				@Override
				public boolean isJumping() {
					return true;
				}

				@Override
				public @NotNull <TDE extends Coordinates> Derivative<TDE> project(final @NotNull PointAccess<?, ?, DD, ?, TDE> access) {
					return Derivative.create(access.projectDerivative(in), access.projectDerivative(out));
				}

				@Override
				public @NotNull Derivative<DD> transformed(final @NotNull PointAccess<?, ?, DD, ?, ?> access, final @NotNull Transformation3D trf) {
					return Derivative.create(access.getTransformedDerivative(trf, in),
					                         access.getTransformedDerivative(trf, out));
				}

				@Override
				public @NotNull Derivative<DD> transformed(final @NotNull PointAccess<?, ?, DD, ?, ?> access, final @NotNull Transformation2D trf) {
					return Derivative.create(access.getTransformedDerivative(trf, in),
					                         access.getTransformedDerivative(trf, out));
				}

				@Override
				public @NotNull Derivative<IVector3D> transformedEuclid(final @NotNull PointAccess<?, ?, ?, ?, DD> access, final @NotNull Transformation3D trf) {
					return Derivative.create(access.getTransformedEuclidVector(trf, in),
					                         access.getTransformedEuclidVector(trf, out));
				}

				@Override
				public @NotNull Derivative<IVector2D> transformedEuclid(final @NotNull PointAccess<?, ?, ?, ?, DD> access, final @NotNull Transformation2D trf) {
					return Derivative.create(access.getTransformedEuclidVector(trf.as3D(), in).as2D(),
					                         access.getTransformedEuclidVector(trf.as3D(), out).as2D());
				}

				@Override
				public @NotNull Derivative<DD> scaled(final @NotNull PointAccess<?, ?, DD, ?, ?> access, final double factor) {
					return Derivative.create(access.multDerivative(in, factor), access.multDerivative(out, factor));
				}

				@Override
				public @NotNull String toString() {
					return "\u00ab" + in + "|" + out + "\u00bb";
				}
			};
		}
	}

	/**
	 * Information on the projection of a point to a {@link ParametricCurve}.
	 *
	 * @param <PE> generic type used to represent euclid points
	 * @param <DE> generic type used to represent euclid derivatives
	 */
	class ProjectionInfo<PE extends Coordinates, DE extends Coordinates> implements Comparable<ProjectionInfo<PE, DE>> {
		protected final @NotNull
		PE target;                         // given Euclid point to project
		protected final double u;                      // parameter of projection start point

		protected final @NotNull
		PE position;                       // Euclid coordinates of current point
		protected final @NotNull
		DE delta;                          // delta to target point
		protected final double distanceSquared;        // squared Euclid distance

		protected final @NotNull
		Derivative<DE> derivative1;              // Euclid coordinates of derivative at point
		protected final @NotNull Derivative<DE> derivative2;              // Euclid coordinates of second derivative at point

		protected final @NotNull DoubleUnaryOperator parameterMapper;
		protected final @NotNull Indexable<NextStep> nextSteps;

/**
 * Takes ready-made nextSteps so that withDeltaU can copy them without recalculation.
 */
private ProjectionInfo(final @NotNull PE target, final double u,
                       final @NotNull PE position, final @NotNull DE delta,
                       final double distanceSquared,
                       final @NotNull Derivative<DE> derivative1,
                       final @NotNull Derivative<DE> derivative2,
                       final @NotNull DoubleUnaryOperator parameterMapper, final @NotNull Indexable<NextStep> nextSteps) {
	this.target = target;
	this.u = u;
	this.position = position;
	this.delta = delta;
	this.distanceSquared = distanceSquared;
	this.derivative1 = derivative1;
	this.derivative2 = derivative2;
	this.parameterMapper = parameterMapper;
	this.nextSteps = nextSteps;
}

/**
 * A full set of all available element is given.
 *
 * @param access the curve's point access (not used anymore after call to this constructor)
 * @param target given <em>Euclid</em> point to project
 * @param u current <em>u</em> value
 * @param position current <em>Euclid</em> point on curve
 * @param delta current <em>Euclid</em> vector to <code>target</code>
 * @param distanceSquared (unnecessary) <em>Euclid</em> squared distance
 * @param derivative1Vector <em>Euclid</em> first derivative vector
 * @param derivative2Vector <em>Euclid</em> second derivative vector
 */
	public ProjectionInfo(final @NotNull PointAccess<?, ?, ?, PE, DE> access,
	                      final @NotNull PE target, final double u,
	                      final @NotNull PE position, final @NotNull DE delta,
	                      final double distanceSquared,
	                      final @NotNull DE derivative1Vector, final @NotNull DE derivative2Vector,
	                      final @NotNull DoubleUnaryOperator parameterMapper) {
	// Plain vectors are wrapped as non-jumping derivatives.
	this(access, target, u, position, delta, distanceSquared, Derivative.create(derivative1Vector), Derivative.create(derivative2Vector), parameterMapper);
}

/**
 * A full set of all available element is given.
 *
 * @param access the curve's point access (not used anymore after call to this constructor)
 * @param target given <em>Euclid</em> point to project
 * @param u current <em>u</em> value
 * @param position current <em>Euclid</em> point on curve
 * @param delta current <em>Euclid</em> vector to <code>target</code>
 * @param distanceSquared (unnecessary) <em>Euclid</em> squared distance
 * @param derivative1 <em>Euclid</em> first derivative vector
 * @param derivative2 <em>Euclid</em> second derivative vector
 */
	public ProjectionInfo(final @NotNull PointAccess<?, ?, ?, PE, DE> access,
	                      final @NotNull PE target, final double u,
	                      final @NotNull PE position, final @NotNull DE delta,
	                      final double distanceSquared,
	                      final @NotNull Derivative<DE> derivative1, final @NotNull Derivative<DE> derivative2,
	                      final @NotNull DoubleUnaryOperator parameterMapper) {
	this.target = target;
	this.u = u;
	this.position = position;
	this.delta = delta;
	this.distanceSquared = distanceSquared;
	this.derivative1 = derivative1;
	this.derivative2 = derivative2;
	this.parameterMapper = parameterMapper;
	// nextSteps are computed once here; access is not kept after construction.
	this.nextSteps = NextStep.calcNextSteps(access, u, delta, distanceSquared, derivative1, derivative2, parameterMapper);
}

/**
 * A full set of all elements given, apart from the <em>Euclid</em> vector and squared distance<br>
 * The <code>target</code> and <em>Euclid</em> <code>position</code> are given.
 *
 * @param access the curve's point access (not used anymore after call to this constructor)
 * @param target given <em>Euclid</em> point to project
 * @param u current <em>u</em> value
 * @param position current <em>Euclid</em> point on curve
 * @param derivative1 <em>Euclid</em> first derivative vector
 * @param derivative2 <em>Euclid</em> second derivative vector
 */
	public ProjectionInfo(final @NotNull PointAccess<?, ?, ?, PE, DE> access,
	                      final @NotNull PE target, final double u,
	                      final @NotNull PE position,
	                      final @NotNull Derivative<DE> derivative1, final @NotNull Derivative<DE> derivative2,
	                      final @NotNull DoubleUnaryOperator parameterMapper) {
	// delta is derived from position and target.
	this(access, target, u, position, access.deltaEuclid(position, target), derivative1, derivative2, parameterMapper);
}

/**
 * A full set of all elements given, apart from the <em>Euclid</em> squared distance.<br>
 * The <code>target</code>, <em>Euclid</em> <code>position</code>, and <code>delta</code> are given.
 *
 * @param access the curve's point access (not used anymore after call to this constructor)
 * @param target given <em>Euclid</em> point to project
 * @param u current <em>u</em> value
 * @param position current <em>Euclid</em> point on curve
 * @param delta current <em>Euclid</em> vector to <code>target</code>
 * @param derivative1 <em>Euclid</em> first derivative vector
 * @param derivative2 <em>Euclid</em> second derivative vector
 */
	public ProjectionInfo(final @NotNull PointAccess<?, ?, ?, PE, DE> access,
	                      final @NotNull PE target, final double u,
	                      final @NotNull PE position, final @NotNull DE delta,
	                      final @NotNull Derivative<DE> derivative1, final @NotNull Derivative<DE> derivative2,
	                      final @NotNull DoubleUnaryOperator parameterMapper) {
	// The squared distance is delta·delta.
	this(access, target, u, position, delta, access.dotEuclid(delta, delta), derivative1, derivative2, parameterMapper);
}

/**
 * All relevant infos are calculated at construction time of this object.<br>
 * (solely based on <code>u</code>)
 *
 * @param curve the {@link ParametricCurve} whose coordinates and derivatives are used to fill the elements of this {@link ProjectionInfo}
 * @param u parameter for this object
 * @param target target point
 */
	public ProjectionInfo(final @NotNull ParametricCurve<?, ?, ?, PE, DE> curve, final @NotNull PE target, final double u) {
	this(curve, target, u, curve.getProjectionIntervalMapper());
}

	ProjectionInfo(final @NotNull ParametricCurve<?, ?, ?, PE, DE> curve, final @NotNull PE target, final double u, final @NotNull DoubleUnaryOperator parameterMapper) {
	final PointAccess<?, ?, ?, PE, DE> access = curve.getPointAccess();
	this.target = target;
	this.u = u;

	// Point and both derivatives come from one calcPointAndDerivativeEuclid call at u and are
	// already in Euclid coordinates.
	final ITuple3<PE, Derivative<DE>, Derivative<DE>> pq = curve.calcPointAndDerivativeEuclid(u);
	this.position = pq._1();
	this.delta = access.deltaEuclid(position, target);
	this.distanceSquared = access.dotEuclid(delta, delta);
	this.derivative1 = pq._2();
	this.derivative2 = pq._3();

	this.parameterMapper = parameterMapper;

	this.nextSteps = NextStep.calcNextSteps(access, u, delta, distanceSquared, derivative1, derivative2, parameterMapper);
}

	public double getU() {
	return u;
}

	public @NotNull PE getPosition() {
	return position;
}

	public @NotNull PE getTarget() {
	return target;
}

	public @NotNull DE getDelta() {
	return delta;
}

	public double getDistanceSquared() {
	return distanceSquared;
}

	public @NotNull Derivative<DE> getDerivative1() {
	return derivative1;
}

	public @NotNull Derivative<DE> getDerivative2() {
	return derivative2;
}

	@NotNull
	Indexable<NextStep> getNextSteps() {
	return nextSteps;
}

	double maxAbsCosine() {
	// The fold starts at 0.0, so a ProjectionInfo without next steps reports 0.
	return DoubleIndexable.viewIndexable(nextSteps, NextStep::getAbsCosine).foldLeft(0.0, Math::max);
}

	@Override
	public int compareTo(final @NotNull ProjectionInfo<PE, DE> o) {
	// Orders by squared distance only, so infos at different u with equal distance compare as 0.
	return Double.compare(distanceSquared, o.distanceSquared);
}

/**
 * Create an equivalent {@link ProjectionInfo} for a given {@link ProjectionInfo} for a transformed object.
 * NOTE: these {@link ProjectionInfo} objects actually refer to objects in a <b>different context</b> (e.g. different trunk)!<br>
 * Equivalence is defined in the sense that the <b>same change</b> (e.g. in <code>u</code> or search direction) with respect to
 * the underlying curves <b>wrt.</b> their <b><em>Euclid</em> distance</b> to the respective <code>target</code> will result
 * in curve changes that are also minimal in the <em>Euclid</em> sense.
 *
 * @param p the {@link PointAccess} of the <em>current</em> context
 * @param trf the <em>Euclid</em> {@link Transformation3D} specifying the transformation of the <em>current</em> context to the new <em>context</em>
 * @return a {@link ProjectionInfo} for the <em>new</em> context
 * @see ParametricCurve#project(de.torrino.trafo.Coordinates)
 */
	public @NotNull ProjectionInfo<IPoint3D, IVector3D> transformed(final @NotNull PointAccess<?, ?, ?, PE, DE> p, final @NotNull Transformation3D trf) {
	// The result always uses NON_RATIONAL_3D. Delta, distance and next steps are recomputed from
	// the transformed target, position and derivatives, while u and parameterMapper are carried
	// over unchanged.
	return new ProjectionInfo<>(PointAccess.NON_RATIONAL_3D,
	                            p.getTransformedEuclidPoint(trf, target), u,
	                            p.getTransformedEuclidPoint(trf, position),
	                            derivative1.transformedEuclid(p, trf),
	                            derivative2.transformedEuclid(p, trf),
	                            parameterMapper);
}

/**
 * Create an equivalent {@link ProjectionInfo} for a given {@link ProjectionInfo} for a transformed object.
 * NOTE: these {@link ProjectionInfo} objects actually refer to objects in a <b>different context</b> (e.g. different trunk)!<br>
 * Equivalence is defined in the sense that the <b>same change</b> (e.g. in <code>u</code> or search direction) with respect to
 * the underlying curves <b>wrt.</b> their <b><em>Euclid</em> distance</b> to the respective <code>target</code> will result
 * in curve changes that are also minimal in the <em>Euclid</em> sense.
 *
 * @param p the {@link PointAccess} of the <em>current</em> context
 * @param trf the <em>Euclid</em> {@link Transformation2D} specifying the transformation of the <em>current</em> context to the new <em>context</em>
 * @return a {@link ProjectionInfo} for the <em>new</em> context
 * @see ParametricCurve#project(de.torrino.trafo.Coordinates)
 */
	public @NotNull ProjectionInfo<IPoint2D, IVector2D> transformed(final @NotNull PointAccess<?, ?, ?, PE, DE> p, final @NotNull Transformation2D trf) {
	// Points go through the 3D form of trf and are reduced with as2D, while the derivatives use
	// the 2D overload directly.
	final Transformation3D trf3 = trf.as3D();
	return new ProjectionInfo<>(PointAccess.NON_RATIONAL_2D,
	                            p.getTransformedEuclidPoint(trf3, target).as2D(),
	                            u,
	                            p.getTransformedEuclidPoint(trf3, position).as2D(),
	                            derivative1.transformedEuclid(p, trf),
	                            derivative2.transformedEuclid(p, trf),
	                            parameterMapper);
}

	/**
	 * Change the found point by an increment <code>deltaU</code> (keeping all other settings).
	 *
	 * @param deltaU the increment to add to the current <code>u</code> value
	 * @return a new {@link ProjectionInfo} object with slightly changed <code>u</code> value
	 */
	public ProjectionInfo<PE, DE> withDeltaU(final double deltaU) {
	// Only u changes. Position, delta, distance, derivatives and nextSteps are kept from the
	// previous u and are not recomputed.
	return new ProjectionInfo<>(target, u + deltaU, position, delta, distanceSquared, derivative1, derivative2, parameterMapper, nextSteps);
}

	@Override
	public String toString() {
	return String.format("ProjectionInfo(%s,%s,%s,%s,%s, ...)", target, u, position, delta, distanceSquared);
}

	public static class NextStep {
		final double absCosine;
		final double nextU;
		final double derivative1LenSquared;
		@NotNull
		final DoubleUnaryOperator parameterMapper;

public NextStep(final double absCosine, final double nextU, final double derivative1LenSquared,
		@NotNull final DoubleUnaryOperator parameterMapper) {
	this.absCosine = absCosine;
	this.nextU = nextU;
	this.derivative1LenSquared = derivative1LenSquared;
	this.parameterMapper = parameterMapper;
}

public <TDE extends Coordinates> NextStep(@NotNull final PointAccess<?, ?, ?, ?, TDE> access,
                                          final double u,
                                          @NotNull final TDE delta,
                                          final double distanceSquared,
                                          @NotNull final TDE derivative1,
                                          @NotNull final TDE derivative2,
                                          @NotNull final DoubleUnaryOperator parameterMapper) {
	this.derivative1LenSquared = access.dotEuclid(derivative1, derivative1);
	// Absolute cosine of the angle between tangent and delta. A value of 0 means delta is
	// perpendicular to the tangent. With the numbers below it is 0.5 / sqrt(1 * 1.25) ≈ 0.447.
	this.absCosine = Math.abs(access.dotEuclid(derivative1, delta)) / Math.sqrt(derivative1LenSquared * distanceSquared);
	// One Newton step toward a zero of derivative1·delta, which is the condition for the
	// connecting line to be perpendicular to the curve. The denominator derivative2·delta +
	// |derivative1|² stands for the derivative of that product. Example: u = 2, derivative1 =
	// (1,0), derivative2 = (0,0) and delta = (0.5,1) give 2 - 0.5 / (0 + 1) = 1.5, before
	// parameterMapper keeps the value in the domain.
	this.nextU = parameterMapper.applyAsDouble(
			u - access.dotEuclid(derivative1, delta) / (access.dotEuclid(derivative2, delta) + derivative1LenSquared));
	this.parameterMapper = parameterMapper;
}

public double getAbsCosine() {
	return absCosine;
}

	public double getNextU() {
	return nextU;
}

	public double getDerivative1LenSquared() {
	return derivative1LenSquared;
}

@NotNull
static <TDE extends Coordinates> Indexable<NextStep> calcNextSteps(
		@NotNull final PointAccess<?, ?, ?, ?, TDE> access,
		final double u,
		@NotNull final TDE delta,
		final double distanceSquared,
		@NotNull final Derivative<TDE> derivative1,
		@NotNull final Derivative<TDE> derivative2,
		@NotNull final DoubleUnaryOperator parameterMapper) {
	// A jump in either derivative means u lies on a boundary where the two sides of the curve
	// differ, so each side gets its own step.
	final boolean jumping = derivative1.isJumping() || derivative2.isJumping();
	final DoubleUnaryOperator maxParameterMapper;
	final DoubleUnaryOperator minParameterMapper;
	if (jumping) {
		// compose applies the clamp first and the interval mapper second. The outgoing step can
		// therefore never end below u, and the incoming step never above u.
		maxParameterMapper = parameterMapper.compose(v -> Math.max(v, u));
		minParameterMapper = parameterMapper.compose(v -> Math.min(v, u));
	} else {
		maxParameterMapper = minParameterMapper = parameterMapper;
	}

	NextStep maxStep = new NextStep(access, u, delta, distanceSquared, derivative1.getOutgoing(), derivative2.getOutgoing(), maxParameterMapper);
	if (jumping) {
		NextStep minStep = new NextStep(access, u, delta, distanceSquared, derivative1.getIncoming(), derivative2.getIncoming(), minParameterMapper);
		// At a jump a side is kept only if its step moves strictly away from u into that side.
		// When both sides qualify, both are returned with the incoming step first.
		if (maxStep.getNextU() > u) {
			if (minStep.getNextU() < u) {
				return Indexable.viewArray(minStep, maxStep);
			}
			return Indexable.singleton(maxStep);
		}
		if (minStep.getNextU() < u) {
			return Indexable.singleton(minStep);
		}
	} else if (maxStep.getNextU() != u) {
		return Indexable.singleton(maxStep);
	}
	return Indexable.emptyIndexable();
}
	}
}

	@NotNull
	static LineSegment2D createLine2D(final @NotNull IPoint2D p1, final @NotNull IPoint2D p2) {
	return new LineSegment2D(p1, p2);
}

	@NotNull
	static LineSegment3D createLine3D(final @NotNull IPoint3D p1, final @NotNull IPoint3D p2) {
	return new LineSegment3D(p1, p2);
}

	@NotNull
	static Polyline3D<IPoint3D> createPolyline3D(final boolean isClosed, final @NotNull IPoint3D... points) {
	return new ListPolyline3D(isClosed, points);
}

	@NotNull
	static PolylineShape createPolyline2D(final boolean isClosed, final @NotNull IPoint2D... points) {
	final PolylineShape ret = GeometryTool.createPolyline(points);
	ret.setClosed(isClosed);
	return ret;
}

	@NotNull
	static PolylineShape createPolyline2D(final @NotNull Countable<IPoint2D> points, final boolean isClosed) {
	final PolylineShape ret = GeometryTool.createPolyline(points);
	ret.setClosed(isClosed);
	return ret;
}

	@NotNull
	static PolylineShape createPolyline2D(final @NotNull Collection<IPoint2D> points, final boolean isClosed) {
	final PolylineShape ret = GeometryTool.createPolyline(points);
	ret.setClosed(isClosed);
	return ret;
}
}
