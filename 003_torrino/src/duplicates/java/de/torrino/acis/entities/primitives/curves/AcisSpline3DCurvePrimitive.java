/*
 * Holds a three-dimensional NURBS curve, either rational or non-rational, and converts it to and
 * from the ACIS data stream. readBasicDataFrom expands the run-length knot list it reads into a
 * full knot vector, then reads the control points into a curve that the other methods use for
 * intervals, approximation, translation and NURBS export. writeBasicDataTo reverses that
 * expansion, so the two must stay in step. A curve type of Null means no spline data: nothing more
 * is read or written, and the curve stays unset.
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
import de.torrino.geom.BasicInterval;
import de.torrino.geom.Interval;
import de.torrino.geom.nurbs.ConcreteNurbsCurve;
import de.torrino.geom.nurbs.KnotVector;
import de.torrino.geom.nurbs.NonRationalControlPolygon3D;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.geom.nurbs.RationalControlPolygon3D;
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
 * A curve primitive describing a rational or non-rational NURBS curve in three dimensions.
 */
public class AcisSpline3DCurvePrimitive
		extends AcisCurvePrimitive {
	/**
	 * Null means the stream carried no spline data; the read and write methods then stop straight
	 * after the type.
	 */
	@NotNull
	private BSplineType curveType = BSplineType.Null;
	@NotNull
	private CloseType closeType = CloseType.Open;
	/**
	 * Stays null until readBasicDataFrom reads a non-Null type, so the interval, approximation and
	 * export methods check it first.
	 */
	private ConcreteNurbsCurve<?, ?, ?, IPoint3D, IVector3D> nurbsCurve;

	/**
	 * Gets the tag.
	 *
	 * @param flags the API flags
	 * @return an empty string
	 */
	@Override
	@NotNull
	public String getTag(final int flags) {
		return "";
	}

	@Override
	@NotNull
	public Interval getInterval() {
		// Without a curve only the inherited interval applies; otherwise it is narrowed to the
		// curve's own parameter range.
		if (nurbsCurve == null) {
			return super.getInterval();
		}
		return super.getInterval().intersect(nurbsCurve.getParameterInterval());
	}

	@Override
	public void readBasicDataFrom(@NotNull final AcisReader reader) throws AcisException {
		this.curveType = reader.readEnum(BSplineType.class, BSplineType::fromRepresentation);
		if (this.curveType == BSplineType.Null) {
			return;
		}

		// The degree, close type and knot count are all read before any of them is checked, so the
		// stream position stays the same whichever check fails.
		final int degree = reader.readInt();
		this.closeType = reader.readEnum(CloseType.class, CloseType::fromRepresentation);
		final int knotCount = reader.readInt();
		if (degree < 0) {
			throw new AcisException("Invalid spline degree: " + degree);
		}
		if (knotCount < 0) {
			throw new AcisException("Invalid knot count: " + knotCount);
		}
		// Upper bound for the expanded knots, assuming no stored multiplicity exceeds the degree,
		// plus one extra knot at each end; computed as a long so a large count cannot overflow.
		// Example: degree 3 with two distinct knots gives 2*3+2 = 8.
		final long knotArraySize = (long) knotCount * degree + 2;
		if (knotArraySize > Integer.MAX_VALUE - 8) {
			throw new AcisException("Knot count too large: " + knotCount);
		}

		double[] knots = new double[(int) knotArraySize];
		int knotIndex = 0;

		for (int i = 0; i < knotCount; i++) {
			final double knot = reader.readDouble();
			int knotMultiplicity = reader.readInt();
			if (knotMultiplicity < 0) {
				throw new AcisException("Invalid knot multiplicity: " + knotMultiplicity);
			}
			// The stream stores the first and last multiplicities one lower than the knot vector
			// needs; writeBasicDataTo subtracts this again.
			if (i == 0 || i == knotCount - 1) {
				++knotMultiplicity;
			}
			// Guards against multiplicities that would overrun the estimated array.
			if (knotMultiplicity > knots.length - knotIndex) {
				throw new AcisException("Knot multiplicity too large: " + knotMultiplicity);
			}
			for (int j = 0; j < knotMultiplicity; j++) {
				knots[knotIndex++] = knot;
			}
		}
		if (knotIndex < knots.length) {
			// the array size was only an upper estimate: shrink the array
			knots = Arrays.copyOf(knots, knotIndex);
		}

		final BasicInterval interval;
		// A periodic curve's range runs from knots[degree] to knots[length-degree-1]. Example: 8
		// knots of degree 3 give knots[3] to knots[4].
		if (this.closeType == CloseType.Periodic) {
			if (knots.length < degree + 1) {
				throw new AcisException("Not enough knots for periodic spline of degree " + degree);
			}
			interval = new BasicInterval(knots[degree], knots[knots.length - degree - 1]);
		} else {
			interval = null;
		}
		final KnotVector knotVector = new KnotVector(degree, interval, knots);
		// Standard NURBS relation of knots to control points. Example: 8 knots of degree 3 need 4
		// control points.
		final int controlPointCount = knotIndex - degree - 1;
		if (controlPointCount < 0) {
			throw new AcisException("Not enough knots for spline of degree " + degree);
		}
		if (this.curveType == BSplineType.Rational) {
			final RationalControlPolygon3D controlPolygon = new RationalControlPolygon3D();
			for (int i = 0; i < controlPointCount; i++) {
				final double px = reader.readDouble();
				final double py = reader.readDouble();
				final double pz = reader.readDouble();
				final double weight = reader.readDouble();
				controlPolygon.add(IHomCoords3D.fromWeightedControlPoint(px, py, pz, weight));
			}
			this.nurbsCurve = new ConcreteNurbsCurve<>(knotVector, controlPolygon);
		} else {
			final NonRationalControlPolygon3D controlPolygon = new NonRationalControlPolygon3D();
			for (int i = 0; i < controlPointCount; i++) {
				final double px = reader.readDouble();
				final double py = reader.readDouble();
				final double pz = reader.readDouble();
				controlPolygon.add(new ImmutablePoint3D(px, py, pz));
			}
			this.nurbsCurve = new ConcreteNurbsCurve<>(knotVector, controlPolygon);
		}

		// The superclass data follows the control points, but is skipped when the type is Null.
		super.readBasicDataFrom(reader);
	}

	@Override
	public void writeBasicDataTo(@NotNull final AcisWriter writer) throws AcisException {
		writer.writeEnum(this.curveType);
		if (this.curveType == BSplineType.Null) {
			return;
		}
		writer.writeInt(this.nurbsCurve.getDegree());
		writer.writeEnum(this.closeType);

		// Rebuilds the stored form by dropping the first and last raw knots and grouping runs of
		// equal values. Example: 0,0,0,0,1,1,1,1 becomes knot 0 with multiplicity 3 and knot 1
		// with multiplicity 3.
		final double[] rawKnots = this.nurbsCurve.getKnotVector().getKnots();
		// The inner knot count is an upper bound on the number of distinct values.
		final int[] knotMultiplicities = new int[rawKnots.length - 2];
		final double[] knots = new double[knotMultiplicities.length];
		int knot = 0;
		double thisKnot = rawKnots[1];
		knotMultiplicities[knot] = 1;
		knots[knot] = thisKnot;
		for (int i = 2; i < rawKnots.length - 1; i++) {
			if (rawKnots[i] == thisKnot) {
				knotMultiplicities[knot]++;
			} else {
				thisKnot = rawKnots[i];
				knot++;
				knotMultiplicities[knot] = 1;
				knots[knot] = thisKnot;
			}
		}
		// Turns the last used index into a count.
		knot++;

		writer.writeInt(knot);
		writer.writeLineFeed();

		for (int i = 0; i < knot; i++) {
			writer.writeDouble(knots[i]);
			writer.writeInt(knotMultiplicities[i]);
		}
		writer.writeLineFeed();

		if (this.curveType == BSplineType.Rational) {
			// Writes X, Y and Z each divided by W, followed by W itself, four values per point as
			// readBasicDataFrom expects.
			for (final Coordinates coordinates : this.nurbsCurve.getControlPoints()) {
				final double w = coordinates.get(Coordinate.W);
				writer.writeDouble(coordinates.get(Coordinate.X) / w);
				writer.writeDouble(coordinates.get(Coordinate.Y) / w);
				writer.writeDouble(coordinates.get(Coordinate.Z) / w);
				writer.writeDouble(w);
				writer.writeLineFeed();
			}
		} else {
			for (final Coordinates coordinates : this.nurbsCurve.getControlPoints()) {
				writer.writeDouble(coordinates.get(Coordinate.X));
				writer.writeDouble(coordinates.get(Coordinate.Y));
				writer.writeDouble(coordinates.get(Coordinate.Z));
				writer.writeLineFeed();
			}
		}
		writer.writeLineFeed();

		super.writeBasicDataTo(writer);
	}

	@Override
	@NotNull
	public NamedPropertyList dumpProperties(final int flags) {
		final NamedPropertyList result = super.dumpProperties(flags);
		result.add("Curve Type", this.curveType);
		if (this.curveType == BSplineType.Null) {
			return result;
		}
		result.add("Close Type", this.closeType);
		result.add("Degree", this.nurbsCurve.getDegree());
		result.add("Knot Vector", this.nurbsCurve.getKnotVector());
		// Control points are numbered from 0.
		int i = 0;
		for (final Coordinates coordinates : this.nurbsCurve.getControlPoints()) {
			result.add("Control Point #" + (i++), coordinates);
		}
		return result;
	}

	@Override
	public void addToApproximation(@NotNull final AcisCurve<?> owner,
			@Nullable final AcisCoedge coedge, @NotNull final ApproximatedCurve output,
			@NotNull final Accuracy accuracy) {
		if (this.nurbsCurve == null) {
			return;
		}
		// The point order flips when exactly one of owner and coedge is reversed; two reversals
		// cancel.
		output.addPoints(this.nurbsCurve.calcFitPoints3D(accuracy, Accuracy.relative(0.01)),
				owner.isReversed() ^ (coedge != null && coedge.isDirectionReversed()));
	}

	@Override
	public void translateDirect(final double dx, final double dy, final double dz) {
		this.nurbsCurve = this.nurbsCurve.transformed(TrafoUtil.createTranslation3D(dx, dy, dz));
	}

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

	@Override
	@Nullable
	public NurbsCurve<?, ?, ?, IPoint3D, IVector3D> toNurbsCurve3D(@NotNull final Interval interval,
			final boolean reversed) {
		if (this.nurbsCurve == null) {
			return null;
		}
		if (reversed) {
			// The requested interval is clipped to getInterval first; the reversed case inverts
			// the clipped basic curve.
			return this.nurbsCurve.withPartialRange(getInterval().intersect(interval)).toBasicCurve().inverse();
		} else {
			return this.nurbsCurve.withPartialRange(getInterval().intersect(interval));
		}
	}
}
