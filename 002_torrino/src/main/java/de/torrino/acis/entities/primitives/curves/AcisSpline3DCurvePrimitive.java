/*
 * Reads and writes a three-dimensional B-spline curve record in the ACIS text format and holds it
 * as a NURBS curve over a knot vector with a rational or non-rational polygon of 3D control
 * points. The record stores each distinct knot once with a multiplicity. readBasicDataFrom expands
 * it, derives the control point count and reads the points, and writeBasicDataTo compresses the
 * knots again. Besides serialization, the curve supplies fit points for approximation, can be
 * translated in place and is exposed as a parametric curve clipped to the inherited interval. A
 * Null curve type leaves nurbsCurve unset, which getInterval, addToApproximation, translateDirect
 * and toParamCurve3D check for.
 */
package de.torrino.acis.entities.primitives.curves;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisCoedge;
import de.torrino.acis.entities.AcisCurve;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.acis.enums.BSplineType;
import de.torrino.acis.enums.CloseType;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Accuracy;
import de.torrino.geom.BasicExtendedInterval;
import de.torrino.geom.BasicInterval;
import de.torrino.geom.ExtendedInterval;
import de.torrino.geom.Interval;
import de.torrino.geom.nurbs.ConcreteNurbsCurve;
import de.torrino.geom.nurbs.KnotVector;
import de.torrino.geom.nurbs.NonRationalControlPolygon3D;
import de.torrino.geom.nurbs.RationalControlPolygon3D;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.trafo.Coordinate;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.IHomCoords3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.TrafoUtil;

import java.util.Arrays;
import java.util.Collection;

/**
 * A 3D NURBS curve primitive.
 * @see AcisSpline2DCurvePrimitive
 */
public class AcisSpline3DCurvePrimitive extends AcisCurvePrimitive {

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
	private ConcreteNurbsCurve<?, ?, ?, IPoint3D, IVector3D> nurbsCurve;

	/*      ===========================================================
	 *      =                      Basic Values                       =
	 *      ===========================================================
	 */

	/**
	 * {@inheritDoc}
	 * <br>This is always the empty string.
	 */
	@Override
	@NotNull
	public String getTag(int version) {
		return "";
	}

	/*      ===========================================================
	 *      =                         Reading                         =
	 *      ===========================================================
	 */

	@Override
	@NotNull
	public Interval getInterval() {
		// The result is clipped to the knot parameter range; a Null curve type has no knots and
		// keeps the inherited interval.
		if (this.nurbsCurve == null) {
			return super.getInterval();
		}
		// Example: an inherited interval [0, 10] and a knot parameter interval [2, 8] give [2, 8].
		return super.getInterval().intersect(this.nurbsCurve.getParameterInterval());
	}

	@Override
	public void readBasicDataFrom(@NotNull AcisReader reader) throws AcisException {
		// A Null type ends reading at this point, before both the spline data and the inherited
		// data.
		this.curveType = reader.readEnum(BSplineType.class, BSplineType::fromRepresentation);
		//
		if (this.curveType == BSplineType.Null) {
			return;
		}
		final int degree = reader.readInt();
		this.closeType = reader.readEnum(CloseType.class, CloseType::fromRepresentation);
		// knot vector
		final int knotCount = reader.readInt();
		if (degree < 0 || knotCount < 0) {
			throw new AcisException("Invalid spline definition: degree " + degree + ", knot count " + knotCount);
		}
		// Bound computed in long as knotCount * degree + 2. For example, 3 stored knots at degree
		// 2 accept at most 8 expanded knots. Checking multiplicities against this bound keeps a
		// corrupt count from driving allocation.
		final long maxKnots = (long) knotCount * degree + 2;
		if (maxKnots > Integer.MAX_VALUE - 8) {
			throw new AcisException("Invalid spline definition: too many knots");
		}
		// The initial capacity is capped at 16; the loop grows the array as needed.
		double[] knoten1 = new double[(int) Math.min(maxKnots, 16L)];
		// format: (param,multiplicity)
		// this means, for instance:
		// 3,4 5,3
		// gives the knot vector 3,3,3,3,3,5,5,5,5
		int counter = 0;
		for (int i = 0; i < knotCount; ++i) {
			final double knot = reader.readDouble();
			int multiplicity = reader.readInt();
			// End knots get one extra copy, which writing strips again. Example: stored (0,2),
			// (1,1), (2,2) at degree 2 expands to 0,0,0,1,2,2,2.
			if (i == 0 || i == knotCount - 1) {
				// end knots have multiplicity increased by one
				++multiplicity;
			}
			// Negative or oversized multiplicities abort before any array access.
			if (multiplicity < 0 || multiplicity > maxKnots - counter) {
				throw new AcisException("Invalid knot multiplicity: " + multiplicity);
			}
			if (counter + multiplicity > knoten1.length) {
				// Grows to twice the size or to the exact need, whichever is larger, capped at
				// maxKnots. The check above guarantees that counter + multiplicity fits within
				// that cap.
				knoten1 = Arrays.copyOf(knoten1, (int) Math.min(maxKnots, Math.max(2L * knoten1.length, (long) counter + multiplicity)));
			}
			for (int j = 0; j < multiplicity; ++j) {
				knoten1[counter++] = knot;
			}
		}
		// Ensures the periodic range indices below stay in bounds and that the control point count
		// is not negative.
		if (counter < degree + 1) {
			throw new AcisException("Invalid spline definition: not enough knots for degree " + degree);
		}
		double[] knoten = (counter < knoten1.length) ? Arrays.copyOf(knoten1, counter) : knoten1;
		//
		BasicInterval range;
		if (this.closeType == CloseType.Periodic) {
			// Periodic curves get the inner knot range. With the seven knots above at degree 2, it
			// runs from knoten[2] = 0 to knoten[4] = 2.
			range = new BasicInterval(knoten[degree], knoten[knoten.length - degree - 1]);
		} else {
			range = null;
		}
		final KnotVector knotVector = new KnotVector(degree, range, knoten);
		// control polygon
		final int size = counter - degree - 1;
		//
		if (this.curveType == BSplineType.Rational) {
			// Reads counter - degree - 1 points; the seven knots at degree 2 above give four
			// control points.
			final RationalControlPolygon3D cp = new RationalControlPolygon3D();
			for (int i = 0; i < size; ++i) {
				final double x = reader.readDouble();
				final double y = reader.readDouble();
				final double z = reader.readDouble();
				final double w = reader.readDouble();
				// x, y and z are cartesian and w is the weight. writeBasicDataTo divides the held
				// X, Y and Z by W to get them back.
				cp.add(IHomCoords3D.fromWeightedControlPoint(x, y, z, w));
			}
			this.nurbsCurve = new ConcreteNurbsCurve<>(knotVector, cp);
		} else { // non-rational
			final NonRationalControlPolygon3D cp = new NonRationalControlPolygon3D();
			for (int i = 0; i < size; ++i) {
				final double x = reader.readDouble();
				final double y = reader.readDouble();
				final double z = reader.readDouble();
				// Non-rational points are plain x, y, z triples.
				cp.add(new ImmutablePoint3D(x, y, z));
			}
			this.nurbsCurve = new ConcreteNurbsCurve<>(knotVector, cp);
		}
		//
		super.readBasicDataFrom(reader);
	}

	/*      ===========================================================
	 *      =                         Writing                         =
	 *      ===========================================================
	 */

	@Override
	public void writeBasicDataTo(@NotNull AcisWriter writer) throws AcisException {
		// The field order matches readBasicDataFrom; a Null type writes only the type.
		writer.writeEnum(this.curveType);
		//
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
		// Merges runs of equal knots into (value, multiplicity) pairs, leaving out the first and
		// last knot that reading added. Example: 0,0,0,1,2,2,2 gives (0,2), (1,1), (2,2), which is
		// the stored form again. Runs are found by exact double equality.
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
		// The last pair index plus one gives the pair count.
		++cnt;
		writer.writeInt(cnt);
		writer.writeLineFeed();
		for (int i = 0; i < cnt; ++i) {
			writer.writeDouble(knoten2[i]);
			writer.writeInt(mult[i]);
		}
		writer.writeLineFeed();
		// rational control points are written as cartesian coordinates followed by the weight
		if (this.curveType == BSplineType.Rational) {
			// Each rational point goes on its own line as x/w, y/w, z/w and then w.
			for (Coordinates ihsw : nurbsCurve.getControlPoints()) {
				final double w = ihsw.get(Coordinate.W);
				writer.writeDouble(ihsw.get(Coordinate.X) / w);
				writer.writeDouble(ihsw.get(Coordinate.Y) / w);
				writer.writeDouble(ihsw.get(Coordinate.Z) / w);
				writer.writeDouble(w);
				writer.writeLineFeed();
			}
		} else {
			// Each non-rational point goes on its own line as x, y, z.
			for (Coordinates ihs : nurbsCurve.getControlPoints()) {
				writer.writeDouble(ihs.get(Coordinate.X));
				writer.writeDouble(ihs.get(Coordinate.Y));
				writer.writeDouble(ihs.get(Coordinate.Z));
				writer.writeLineFeed();
			}
		}
		writer.writeLineFeed();
		//
		super.writeBasicDataTo(writer);
	}

	/*      ===========================================================
	 *      =                   Basic Calculations                    =
	 *      ===========================================================
	 */

	@Override
	@NotNull
	public ExtendedInterval getBasicInterval() {
		// version with periods
		final KnotVector knotVector = this.nurbsCurve.getKnotVector();
		// A periodic knot vector adds its parameter range to the parameter interval.
		return knotVector.isPeriodic()
				? new BasicExtendedInterval(knotVector.getParameterInterval(), knotVector.getParameterRange())
				: new BasicExtendedInterval(knotVector.getParameterInterval());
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

		result.add("Curve Type", this.curveType);
		// Degree, knots and points are listed only for non-Null curve types, and the points are
		// numbered from 0.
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
	 *      =                  Processing Primitives                  =
	 *      ===========================================================
	 */

	@Override
	public void addToApproximation(@NotNull AcisCurve<?> owner, @Nullable AcisCoedge coedge,
								   @NotNull ApproximatedCurve result, @NotNull Accuracy accuracy) {
		// A missing curve contributes no points.
		if (this.nurbsCurve == null) {
			return;
		}
		// The direction is the XOR of the owner's and the coedge's reversal. If both are reversed
		// the points are added forward; if exactly one is reversed they are added backward.
		boolean reverse = owner.isReversed();
		if (coedge != null) {
			reverse ^= coedge.isDirectionReversed();
		}
		// Fit points are computed with the given accuracy and a relative accuracy of 0.01, then
		// added in the chosen order.
		result.addPoints(this.nurbsCurve.calcFitPoints3D(accuracy, Accuracy.relative(0.01)), reverse);
	}

	@Override
	public void translateDirect(double dx, double dy, double dz) {
		if (this.nurbsCurve != null) {
			// Replaces the curve with its transform by the translation. A missing curve stays
			// missing.
			this.nurbsCurve = this.nurbsCurve.transformed(TrafoUtil.createTranslation3D(dx, dy, dz));
		}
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
	public ParametricCurve<?, ?, ?, IPoint3D, IVector3D> toParamCurve3D(@NotNull Interval partialRange,
																		boolean reverse) {
		// Clips partialRange to getInterval, which is itself limited to the knot parameter
		// interval, then lets reverse(reverse) set the direction. Returns null when there is no
		// curve.
		return this.nurbsCurve != null ? this.nurbsCurve.withPartialRange(getInterval().intersect(partialRange)).reverse(reverse) : null;
	}
}
