/*
 * Reads and writes a two-dimensional B-spline curve record in the ACIS text format and holds it as
 * a NURBS curve built from a knot vector and a rational or non-rational control polygon. The
 * record stores each distinct knot once with a multiplicity. readBasicDataFrom expands that into a
 * full knot vector, derives the control point count from it and then reads the points, and
 * writeBasicDataTo compresses the knots back into the same pairs. The curve type controls the
 * rest: for Null no degree, knots or points are read or written. The query and conversion methods
 * test the type or nurbsCurve before using the curve.
 */
package de.torrino.acis.entities.primitives.curves;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.acis.enums.BSplineType;
import de.torrino.acis.enums.CloseType;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.BasicExtendedInterval;
import de.torrino.geom.BasicInterval;
import de.torrino.geom.ExtendedInterval;
import de.torrino.geom.Interval;
import de.torrino.geom.nurbs.ConcreteNurbsCurve;
import de.torrino.geom.nurbs.ControlPolygon;
import de.torrino.geom.nurbs.KnotVector;
import de.torrino.geom.nurbs.NonRationalControlPolygon2D;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.geom.nurbs.RationalControlPolygon2D;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.trafo.Coordinate;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.IHomCoords2D;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint2D;

import java.util.Arrays;
import java.util.Collection;

/**
 * A 2D NURBS curve primitive.
 * @see AcisSpline3DCurvePrimitive
 */
public class AcisSpline2DCurvePrimitive extends AcisCurvePrimitive {
	/**
	 * The curve type
	 */
	@NotNull
	private BSplineType curveType = BSplineType.Null;
	/**
	 * The closing type
	 */
	@NotNull
	private CloseType closeType = CloseType.Open;
	/**
	 * The NURBS curve itself
	 */
	private ConcreteNurbsCurve<?, ?, ?, IPoint2D, IVector2D> nurbsCurve;

	/**
	 * {@inheritDoc}
	 * <br>This is always the empty string.
	 */
	@Override
	@NotNull
	public String getTag(int version) {
		return "";
	}

	@Override
	public void readBasicDataFrom(@NotNull AcisReader reader) throws AcisException {
		// The curve type comes first. A Null type ends reading here, so neither the spline data
		// nor the inherited data from super.readBasicDataFrom is read, and nurbsCurve keeps
		// whatever value it had.
		this.curveType = reader.readEnum(BSplineType.class, BSplineType::fromRepresentation);
		if (this.curveType == BSplineType.Null) {
			return;
		}
		//
		final int degree = reader.readInt();
		//
		this.closeType = reader.readEnum(CloseType.class, CloseType::fromRepresentation);
		// knot vector
		final int knotCount = reader.readInt();
		if (degree < 0 || knotCount < 0) {
			throw new AcisException("Invalid spline definition: degree " + degree + ", knot count " + knotCount);
		}
		// Upper bound for the expanded knot count, checked before any multiplicity is stored. It
		// is computed in long so that a large knot count times the degree cannot overflow int.
		// Example: 3 stored knots at degree 3 allow at most 11 knots.
		final long maxKnots = (long) knotCount * degree + 2;
		if (maxKnots > Integer.MAX_VALUE - 8) {
			throw new AcisException("Invalid spline definition: too many knots");
		}
		// The array starts with at most 16 slots and grows on demand, so a large declared knot
		// count alone does not cause a large allocation.
		double[] knots1 = new double[(int) Math.min(maxKnots, 16L)];
		// format: (param,multiplicity)
		// this means, for instance:
		// 3,4 5,3
		// gives the knot vector 3,3,3,3,3,5,5,5,5
		int counter = 0;
		for (int i = 0; i < knotCount; ++i) {
			final double knot = reader.readDouble();
			int multiplicity = reader.readInt();
			// The first and last stored knots get one extra copy. writeBasicDataTo drops these
			// copies again by skipping the outermost knots.
			if (i == 0 || i == knotCount - 1) {
				// end knots have multiplicity increased by one
				++multiplicity;
			}
			// Rejects negative multiplicities and any that would push the total past maxKnots.
			// Because of this check, the growth step below always leaves room for the whole run.
			if (multiplicity < 0 || multiplicity > maxKnots - counter) {
				throw new AcisException("Invalid knot multiplicity: " + multiplicity);
			}
			if (counter + multiplicity > knots1.length) {
				// Grows to twice the current size, or to exactly the needed size if that is
				// larger, but never beyond maxKnots.
				knots1 = Arrays.copyOf(knots1, (int) Math.min(maxKnots, Math.max(2L * knots1.length, (long) counter + multiplicity)));
			}
			for (int j = 0; j < multiplicity; ++j) {
				knots1[counter++] = knot;
			}
		}
		// At least degree + 1 knots are needed so that the periodic range indices stay in bounds
		// and the control point count is not negative.
		if (counter < degree + 1) {
			throw new AcisException("Invalid spline definition: not enough knots for degree " + degree);
		}
		// Trims the spare capacity so the knot vector holds exactly counter knots.
		final double[] knots = (counter < knots1.length) ? Arrays.copyOf(knots1, counter) : knots1;
		//
		final BasicInterval range = closeType == CloseType.Periodic
				? new BasicInterval(knots[degree], knots[knots.length - degree - 1])
				: null;
		// A null range marks the vector as non-periodic; only the Periodic close type gets the
		// inner range from knots[degree] to knots[length - degree - 1].
		final KnotVector knotVector = new KnotVector(degree, range, knots);
		// control polygon
		final int size = counter - degree - 1;
		//
		if (this.curveType == BSplineType.Rational) {
			// Both branches read counter - degree - 1 points. Example: degree 3 with stored pairs
			// (0,3), (1,1), (2,3) expands to 0,0,0,0,1,2,2,2,2, which is nine knots, so five
			// control points follow. The periodic range would then run from knots[3] = 0 to
			// knots[5] = 2.
			final RationalControlPolygon2D cp = new RationalControlPolygon2D();
			for (int i = 0; i < size; ++i) {
				final double x = reader.readDouble();
				final double y = reader.readDouble();
				final double w = reader.readDouble();
				// Each rational point is stored as cartesian x, y plus weight w. writeBasicDataTo
				// later divides the held X and Y by W to recover the cartesian values.
				cp.add(IHomCoords2D.fromWeightedControlPoint(x, y, w));
			}
			this.nurbsCurve = new ConcreteNurbsCurve<>(knotVector, cp);
		} else {
			final NonRationalControlPolygon2D cp = new NonRationalControlPolygon2D();
			final IPoint3D[] controlPoints = new IPoint3D[size];
			for (int i = 0; i < controlPoints.length; ++i) {
				final double x = reader.readDouble();
				final double y = reader.readDouble();
				// Non-rational points are plain x, y pairs with no weight.
				cp.add(new ImmutablePoint2D(x, y));
			}
			this.nurbsCurve = new ConcreteNurbsCurve<>(knotVector, cp);
		}
		//
		super.readBasicDataFrom(reader);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void writeBasicDataTo(@NotNull AcisWriter writer) throws AcisException {
		// The write order mirrors readBasicDataFrom: the type first, then, for non-Null curves
		// only, degree, close type, compressed knots, control points and the inherited data.
		writer.writeEnum(this.curveType);
		if (this.curveType == BSplineType.Null) {
			return;
		}
		writer.writeInt(nurbsCurve.getDegree());
		writer.writeEnum(this.closeType);
		//
		final double[] knoten = nurbsCurve.getKnotVector().getKnots().toArray();
		// minus 2 because the first and last knot of the knot vector are not written
		final int[] mult = new int[knoten.length - 2];
		final double[] knoten2 = new double[mult.length];
		int cnt = 0;
		// Compresses the knot vector into (value, multiplicity) pairs, scanning index 1 to length
		// - 2 so the outermost knots added on reading are left out. Example: 0,0,0,0,1,2,2,2,2
		// gives (0,3), (1,1), (2,3). Runs are detected by exact double comparison, so only
		// identical values merge.
		double knu = knoten[1];
		mult[cnt] = 1;
		knoten2[cnt] = knu;
		for (int i = 2; i < knoten.length - 1; ++i) {
			if (knoten[i] == knu) {
				++mult[cnt];
			} else {
				knu = knoten[i];
				++cnt;
				mult[cnt] = 1;
				knoten2[cnt] = knu;
			}
		}
		// cnt points at the last pair; adding one turns it into the pair count written next.
		++cnt;
		writer.writeInt(cnt);
		writer.writeLineFeed();
		for (int i = 0; i < cnt; ++i) {
			writer.writeDouble(knoten2[i]);
			writer.writeInt(mult[i]);
		}
		writer.writeLineFeed();
		final ControlPolygon<Coordinates, ?, ?, ?, ?> cp = (ControlPolygon<Coordinates, ?, ?, ?, ?>) nurbsCurve.getControlPolygon();
		// rational control points are written as cartesian coordinates followed by the weight
		if (this.curveType == BSplineType.Rational) {
			for (Coordinates ihsw : cp) {
				final double w = ihsw.get(Coordinate.W);
				// X and Y are divided by the weight so that cartesian coordinates precede the
				// weight, which is the form readBasicDataFrom expects.
				writer.writeDouble(ihsw.get(Coordinate.X) / w);
				writer.writeDouble(ihsw.get(Coordinate.Y) / w);
				writer.writeDouble(w);
			}
		} else {
			for (Coordinates ihs : cp) {
				writer.writeDouble(ihs.get(Coordinate.X));
				writer.writeDouble(ihs.get(Coordinate.Y));
				writer.writeLineFeed();
			}
		}
		writer.writeLineFeed();
		//
		super.writeBasicDataTo(writer);
	}

	/*      ===========================================================
	 *      =                    Querying and Comparing               =
	 *      ===========================================================
	 */
	@SuppressWarnings("Duplicates")
	@Override
	@NotNull
	public NamedPropertyList dumpProperties(int details) {
		final NamedPropertyList result = super.dumpProperties(details);

		// The remaining properties are added only for non-Null curve types, for which
		// readBasicDataFrom set nurbsCurve.
		result.add("Curve Type", this.curveType);
		if (this.curveType != BSplineType.Null) {
			result.add("Close Type", this.closeType);
			result.add("Degree", this.nurbsCurve.getDegree());
			result.add("Knot Vector", this.nurbsCurve.getKnotVector());
			int counter = 0;
			for (Coordinates pt : this.nurbsCurve.getControlPoints()) {
				result.add("Control Point #" + counter++, pt);
			}
		}

		return result;
	}

	/*      ===========================================================
	 *      =                 References to Primitives                =
	 *      ===========================================================
	 */
	@Override
	@NotNull
	public Collection<NamedReference<AcisPrimitive>> getContainedPrimitives() {
		return NO_CONTAINED_PRIMITIVES;
	}

	@Override
	@NotNull
	public Collection<NamedReference<AcisSubObject>> getReferencedSubPrimitives() {
		return NO_REFERENCED_SUB_PRIMITIVES;
	}

	/*      ===========================================================
	 *      =                      Type Conversions                   =
	 *      ===========================================================
	 */
	@Override
	@Nullable
	public ParametricCurve<?, ?, ?, IPoint3D, IVector3D> toParamCurve3D(@NotNull Interval parRange, boolean reversed) {
		// A 2D curve yields no 3D parametric curve here, so this always returns null.
		// toNurbsCurve2D provides the 2D form.
		return null;
	}

	@Nullable
	@SuppressWarnings("unchecked")
	public NurbsCurve<?, ?, ?, IPoint2D, IVector2D> toNurbsCurve2D(@NotNull Interval parRange, boolean reversed) {
		// Returns null when no curve was read, for example for a Null curve type.
		if (this.nurbsCurve == null) {
			return null;
		}
		// Restricts the curve to parRange. A reversed result is first converted with
		// toBasicNurbsCurve and then reversed; an unreversed result is returned as restricted.
		NurbsCurve<?, ?, ?, IPoint2D, IVector2D> result = this.nurbsCurve.withPartialRange(parRange);
		return reversed ? result.toBasicNurbsCurve().reversed() : result;
	}

	@Override
	@NotNull
	public ExtendedInterval getBasicInterval() {
		// Without a curve the interval wraps Interval.INVALID.
		if (this.nurbsCurve == null) {
			return new BasicExtendedInterval(Interval.INVALID);
		}
		final KnotVector knotVector = this.nurbsCurve.getKnotVector();
		// A periodic knot vector contributes its parameter range as well as its parameter
		// interval.
		return knotVector.isPeriodic()
				? new BasicExtendedInterval(knotVector.getParameterInterval(), knotVector.getParameterRange())
				: new BasicExtendedInterval(knotVector.getParameterInterval());
	}

}
