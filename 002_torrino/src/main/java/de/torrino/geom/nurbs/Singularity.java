/*
 * Describes a singular place of a NURBS surface as a type, a 3D point and a u and a v parameter
 * interval. The constructor checks that the interval in the type's direction is singular. Every
 * derived instance is built through that constructor, so the check holds for each of them:
 * transposing, remapping the parameter ranges, transforming the point and reading from XML. isNear
 * tests whether a (u, v) parameter lies on the singular line, using a tolerance scaled to the
 * local knot span. getAssociatedPoint snaps a parameter point onto that line with the function
 * held by the type.
 */
package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Types;
import de.torrino.generics.function.Function2;
import de.torrino.geom.Accuracy;
import de.torrino.geom.BasicInterval;
import de.torrino.geom.Bounds2D;
import de.torrino.geom.Interval;
import de.torrino.geom.SingularInterval;
import de.torrino.io.xml.SimpleXmlWriter;
import de.torrino.io.xml.XmlTool;
import de.torrino.trafo.Coordinate;
import de.torrino.trafo.Coordinates2D;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.ImmutablePoint2D;
import de.torrino.trafo.Transformation3D;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Definition of a singularity of a NurbsSurface
 *
 */
public class Singularity {

	/**
	 * Keeps the y coordinate and replaces x with the start of the singular u interval; e.g. (0.3,
	 * 0.7) with u interval [0, 0] yields (0, 0.7).
	 */
	private static final Function2<IPoint2D, Singularity, Coordinates2D> U_FIX_FUNCTION = (singularity, coordinates) -> new ImmutablePoint2D(singularity.getIntervalU().getStart(), coordinates.getY());
	/**
	 * Mirror of the u function: keeps x and moves y to the start of the singular v interval.
	 */
	private static final Function2<IPoint2D, Singularity, Coordinates2D> V_FIX_FUNCTION = (singularity, coordinates) -> new ImmutablePoint2D(coordinates.getX(), singularity.getIntervalV().getStart());

	/**
	 * The set of singularity types in u-direction: {@link Type#UPole} and
	 * {@link Type#UIntersection}.
	 */
	public static final Set<Type> U_SINGULARITIES = Collections.unmodifiableSet(new HashSet<>(Types.asList(Type.UPole, Type.UIntersection)));

	/**
	 * The set of singularity types in v-direction: {@link Type#VPole} and
	 * {@link Type#VIntersection}.
	 */
	public static final Set<Type> V_SINGULARITIES = Collections.unmodifiableSet(new HashSet<>(Types.asList(Type.VPole, Type.VIntersection)));

	/**
	 * Singularity types
	 */
	public enum Type {
		/**
		 * A pole in u direction where the iso u parameter curve collapses
		 * to a single point and the u parameter range is singular.
		 */
		UPole(true, Coordinate.X, U_FIX_FUNCTION),

		/**
		 * A pole in v direction where the iso v parameter curve collapses
		 * to a single point and the v parameter range is singular.
		 */
		VPole(true, Coordinate.Y, V_FIX_FUNCTION),

		/**
		 * An intersection in u direction when the iso v parameter curve
		 * crosses itself and the u parameter range is singular.
		 */
		UIntersection(false, Coordinate.X, U_FIX_FUNCTION),

		/**
		 * An intersection in v direction when the iso u parameter curve
		 * crosses itself and the v parameter range is singular.
		 */
		VIntersection(false, Coordinate.Y, V_FIX_FUNCTION);

		/**
		 * X for the two u types and Y for the two v types; it names the 2D coordinate that the
		 * singularity pins to one value.
		 */
		@NotNull
		public final Coordinate fixCoordinate;
		/**
		 * Always the other axis of fixCoordinate, derived in the enum constructor.
		 */
		@NotNull
		public final Coordinate nonFixCoordinate;
		/**
		 * Applied by getAssociatedPoint to project a parameter point onto the singular line.
		 */
		@NotNull
		private final Function2<IPoint2D, Singularity, Coordinates2D> nearFunction;
		/**
		 * False for both intersection types, so isPole separates poles from self-intersections.
		 */
		private final boolean pole;

		Type(boolean pole, @NotNull Coordinate fixCoordinate, @NotNull Function2<IPoint2D, Singularity, Coordinates2D> nearFunction) {
			this.pole = pole;
			this.fixCoordinate = fixCoordinate;
			this.nonFixCoordinate = fixCoordinate == Coordinate.X ? Coordinate.Y : Coordinate.X;
			this.nearFunction = nearFunction;
		}

		/**
		 * @return {@code true} if this is a {@link #UPole} or {@link #VPole}. This is equivalent to
		 * the expression {@code this == UPole || this == VPole}.
		 */
		public boolean isPole() {
			return pole;
		}
	}

	@NotNull
	private final Type type;
	@NotNull
	private final IPoint3D point;
	@NotNull
	private final Interval intervalU;
	@NotNull
	private final Interval intervalV;

	/**
	 * Convenience form that makes the u interval singular at position2d, as the u types require.
	 */
	public Singularity(@NotNull Type type, @NotNull IPoint3D point, double position2d, @NotNull Interval otherInterval) {
		this(type, point, new SingularInterval(position2d), otherInterval);
	}

	/**
	 * Convenience form that makes the v interval singular at position2d, as the v types require.
	 */
	public Singularity(@NotNull Type type, @NotNull IPoint3D point, @NotNull Interval otherInterval, double position2d) {
		this(type, point, otherInterval, new SingularInterval(position2d));
	}

	public Singularity(@NotNull Type type, @NotNull IPoint3D point, @NotNull Interval intervalU, @NotNull Interval intervalV) {
		// Both intervals must be valid whatever the type, before the direction-specific check
		// runs.
		if (!intervalU.isValid() || !intervalV.isValid()) {
			throw new IllegalArgumentException("Interval has to be valid!");
		}
		//noinspection EnumSwitchStatementWhichMissesCases
		switch (type) {
			case UPole:
			case UIntersection:
				if (!intervalU.isSingular()) {
					throw new IllegalArgumentException("intervalU has to be singular for type " + type + "!");
				}
				break;

			case VPole:
			case VIntersection:
				if (!intervalV.isSingular()) {
					throw new IllegalArgumentException("intervalV has to be singuler for type " + type + "!");
				}
				break;
		}
		this.type = type;
		this.point = point;
		this.intervalU = intervalU;
		this.intervalV = intervalV;
	}

	@NotNull
	public Type getType() {
		return type;
	}

	@NotNull
	public IPoint3D getPoint() {
		return point;
	}

	@NotNull
	public Interval getIntervalU() {
		return intervalU;
	}

	@NotNull
	public Interval getIntervalV() {
		return intervalV;
	}

	@NotNull
	public Bounds2D getIntervalBounds() {
		return Bounds2D.fromIntervals(intervalU, intervalV);
	}

	@NotNull
	public IPoint2D getMidPoint() {
		return IPoint2D.view(intervalU.getMid(), intervalV.getMid());
	}

	/**
	 * Both parameters are first normalized with their knot vectors, so the stored intervals are
	 * compared in normalized parameter space. The non-singular direction needs plain containment,
	 * while the singular direction is checked against its start, which equals its single value.
	 */
	boolean isNear(@NotNull KnotVector knotVectorU, double u, @NotNull KnotVector knotVectorV, double v, @NotNull Accuracy accuracy) {
		u = knotVectorU.normalizeParameter(u);
		v = knotVectorV.normalizeParameter(v);

		//noinspection EnumSwitchStatementWhichMissesCases
		switch (type) {
			case UPole:
			case UIntersection:
				return intervalV.contains(v) && isNear(intervalU.getStart(), knotVectorU, u, accuracy);

			case VPole:
			case VIntersection:
				return intervalU.contains(u) && isNear(intervalV.getStart(), knotVectorV, v, accuracy);

			default:
				return false;
		}
	}

	/**
	 * The tolerance is the accuracy's epsilon for the width of the knot span holding the pole. For
	 * periodic vectors a second test shifts u by one parameter range toward the pole: with range
	 * 1, pole 0 and u 0.999, pu = -0.001, which matches if epsilon is at least 0.001.
	 */
	private static boolean isNear(double simplePole, @NotNull KnotVector knotVector, final double u, @NotNull Accuracy accuracy) {
		int index = knotVector.findSpan(simplePole);
		double relEpsilon = accuracy.getEpsilon(knotVector.getKnot(index+1) - knotVector.getKnot(index));
		if(Math.abs(u - simplePole) <= relEpsilon)
			return true;
		if (knotVector.isPeriodic()) {
			double pu = u < simplePole ? u + knotVector.getParameterRange() : u - knotVector.getParameterRange();
			return Math.abs(pu - simplePole) <= relEpsilon;
		}
		return false;
	}

	@NotNull
	public IPoint2D getAssociatedPoint(@NotNull Coordinates2D point) {
		// The projection depends only on the type, so each type carries its own function instead
		// of a switch here.
		return this.type.nearFunction.apply(this, point);
	}

	@NotNull
	public Singularity getTransposed() {
		// Swapping both the type's direction and the two intervals keeps the singular interval in
		// the slot the constructor checks.
		Type t;
		switch (this.type) {
			case UPole:
				t = Type.VPole;
				break;

			case UIntersection:
				t = Type.VIntersection;
				break;

			case VPole:
				t = Type.UPole;
				break;

			case VIntersection:
				t = Type.UIntersection;
				break;

			// Unreachable while the enum has these four constants.
			default:
				throw new InternalError("Must not get here!");
		}
		return new Singularity(t, this.point, this.intervalV, this.intervalU);
	}


	@NotNull
	public Singularity withChangedURange(@NotNull Interval from, @NotNull Interval to) {
		// Only the u interval is remapped; the point and v interval are kept as they are.
		Interval newInterval = adaptRange(this.intervalU, from, to);
		return new Singularity(this.type, this.point, newInterval, this.intervalV);
	}

	@NotNull
	public Singularity withChangedVRange(@NotNull Interval from, @NotNull Interval to) {
		// Only the v interval is remapped; the point and u interval are kept as they are.
		Interval newInterval = adaptRange(this.intervalV, from, to);
		return new Singularity(this.type, this.point, this.intervalU, newInterval);
	}

	@NotNull
	public Singularity withChangeRanges(@NotNull Interval fromU, @NotNull Interval toU, @NotNull Interval fromV, @NotNull Interval toV) {
		// Each direction uses its own from/to pair, so u and v may be rescaled differently.
		Interval newIntervalU = adaptRange(this.intervalU, fromU, toU);
		Interval newIntervalV = adaptRange(this.intervalV, fromV, toV);
		return new Singularity(this.type, this.point, newIntervalU, newIntervalV);
	}

	@NotNull
	public Singularity transformed(@NotNull Transformation3D transformation3D) {
		// Only the 3D point moves; parameter intervals are unaffected by a spatial transformation.
		IPoint3D p = transformation3D.mult(this.point);
		return new Singularity(this.type, p, this.intervalU, this.intervalV);
	}

	@Override
	public String toString() {
		return String.format("Singularity(%s, %s, %s, %s)", this.type, this.point, this.intervalU, this.intervalV);
	}

	@Override
	public boolean equals(Object o) {
		// Compares point and intervals exactly, with no tolerance, consistent with hashCode over
		// the same four fields.
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Singularity that = (Singularity) o;
		return this.type == that.type &&
			this.point.equals(that.point) &&
			this.intervalU.equals(that.intervalU) &&
			this.intervalV.equals(that.intervalV);
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, point, intervalU, intervalV);
	}

	// === XML stuff =================================
	public static final String XML_TAG = "singularity";
	private static final String XML_ATTR_TYPE = "type";
	private static final String XML_ATTR_POINT_X = "point_x";
	private static final String XML_ATTR_POINT_Y = "point_y";
	private static final String XML_ATTR_POINT_Z = "point_z";
	private static final String XML_ATTR_INTERVAL_U_START = "int_u_start";
	private static final String XML_ATTR_INTERVAL_U_END = "int_u_end";
	private static final String XML_ATTR_INTERVAL_V_START = "int_v_start";
	private static final String XML_ATTR_INTERVAL_V_END = "int_v_end";


	public void storeXml(@NotNull SimpleXmlWriter writer) {
		// The version attribute 1 must match what fromXmlElement checks; all values are flat
		// attributes, with no child elements.
		writer.element(XML_TAG, "version", 1,
			XML_ATTR_TYPE, this.type,
			XML_ATTR_POINT_X, this.point.getX(),
			XML_ATTR_POINT_Y, this.point.getY(),
			XML_ATTR_POINT_Z, this.point.getZ(),
			XML_ATTR_INTERVAL_U_START, this.intervalU.getStart(),
			XML_ATTR_INTERVAL_U_END, this.intervalU.getEnd(),
			XML_ATTR_INTERVAL_V_START, this.intervalV.getStart(),
			XML_ATTR_INTERVAL_V_END, this.intervalV.getEnd()
			);
	}

	@NotNull
	public static Singularity fromXmlElement(@NotNull Element element) throws SAXException {
		// Rejects elements with another tag or version before any attribute is read.
		XmlTool.checkTagAndVersion(element, XML_TAG, 1);
		Type type = XmlTool.getEnumValue(element, XML_ATTR_TYPE, Type.class);
		IPoint3D point = IPoint3D.view(
			XmlTool.getDoubleValue(element, XML_ATTR_POINT_X),
			XmlTool.getDoubleValue(element, XML_ATTR_POINT_Y),
			XmlTool.getDoubleValue(element, XML_ATTR_POINT_Z));
		// Start and end are read separately, so a singular interval round-trips as start equal to
		// end.
		Interval intervalU = Interval.create(
			XmlTool.getDoubleValue(element, XML_ATTR_INTERVAL_U_START),
			XmlTool.getDoubleValue(element, XML_ATTR_INTERVAL_U_END));
		Interval intervalV = Interval.create(
			XmlTool.getDoubleValue(element, XML_ATTR_INTERVAL_V_START),
			XmlTool.getDoubleValue(element, XML_ATTR_INTERVAL_V_END));
		// Going through the constructor means inconsistent stored data raises
		// IllegalArgumentException rather than SAXException.
		return new Singularity(type, point, intervalU, intervalV);
	}

	// === static stuff =================================

	@NotNull
	public static Interval adaptRange(@NotNull Interval interval, @NotNull Interval from, @NotNull Interval to) {
		// Builds the linear map x → factor·x + offset that sends from.start to to.start and
		// from.end to to.end. For example, mapping [0, 2] to [10, 14] gives factor 2 and offset
		// 10, so [1, 2] becomes [12, 14]. A singular input stays singular, so the type constraint
		// still holds afterwards.
		double factor = to.getExtent() / from.getExtent();
		double offset = to.getStart() - from.getStart() * factor;
		return interval.isSingular()
			? new SingularInterval(factor * interval.getStart() + offset)
			: new BasicInterval(factor * interval.getStart() + offset, factor * interval.getEnd() + offset);
	}
}
