/*
 * Holds a B-spline surface read from and written to an ACIS stream: spline type, degrees,
 * rationality, close and singularity types per direction, knot lists with multiplicities, and
 * control points with optional weights. readDataFrom, writeDataTo and dumpTo all walk the fields
 * in the same order, and each stops after the spline type when it is Null. The number of control
 * points is not stored in the stream; it is derived from the knot multiplicities and degrees.
 * toNurbsSurface builds padded knot vectors through getKnotVector, checks the point and weight
 * counts, and fills a rational or non-rational control mesh with u varying fastest.
 */
package de.torrino.acis.entities.primitives.surfaces;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisObject;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.acis.enums.BSplineCloseType;
import de.torrino.acis.enums.BSplineType;
import de.torrino.acis.enums.SingularityType;
import de.torrino.acis.enums.SurfaceRationalityType;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.BasicInterval;
import de.torrino.geom.nurbs.ConcreteNurbsSurface;
import de.torrino.geom.nurbs.KnotVector;
import de.torrino.geom.nurbs.NonRationalControlMesh;
import de.torrino.geom.nurbs.NurbsSurface;
import de.torrino.geom.nurbs.RationalControlMesh;
import de.torrino.trafo.Coordinates3D;
import de.torrino.trafo.HomCoords3D;
import de.torrino.trafo.IHomCoords3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Approximation of spline surfaces
 */
public class AcisSplineSurfaceApproximation implements AcisObject, AcisSubObject {
	/**
	 * Type of this spline
	 */
	@NotNull
	private BSplineType splineType = BSplineType.Null;
	/**
	 * U-degree of the surface
	 */
	private int degreeU;
	/**
	 * V-degree of the surface
	 */
	private int degreeV;
	/**
	 * The rationality type
	 */
	@NotNull
	private SurfaceRationalityType rationalityType = SurfaceRationalityType.Both;
	/**
	 * The close type in u-direction
	 */
	@NotNull
	private BSplineCloseType closeTypeU = BSplineCloseType.Open;
	/**
	 * The close type in v-direction
	 */
	@NotNull
	private BSplineCloseType closeTypeV = BSplineCloseType.Open;
	/**
	 * The type of singularity in u-direction
	 */
	@NotNull
	private SingularityType singularityTypeU = SingularityType.None;
	/**
	 * The type of singularity in v-direction
	 */
	@NotNull
	private SingularityType singularityTypeV = SingularityType.None;
	/**
	 * The u-knots with their multiplicities
	 */
	private List<Knot> knotsU;
	/**
	 * The v-knots with their multiplicities
	 */
	private List<Knot> knotsV;
	/**
	 * The control points
	 */
	private List<IPoint3D> points;
	/**
	 * The weights of the control points, only used for rational splines
	 */
	private double[] weights;

	// ------------------------------------------------------------------------
	// AcisEntity
	//

	@Override
	public void readDataFrom(@NotNull final AcisReader reader) throws AcisException {
		splineType = reader.readEnum(BSplineType.class, BSplineType::fromRepresentation);
		// A Null spline carries no further data, so the remaining fields keep their previous
		// values; on a fresh object the knot and point lists stay null.
		if (splineType == BSplineType.Null) return;
		degreeU = reader.readInt();
		degreeV = reader.readInt();
		// The rationality type is only in the stream for rational splines; otherwise the default
		// Both is kept.
		if (splineType == BSplineType.Rational) {
			rationalityType = reader.readEnum(SurfaceRationalityType.class, SurfaceRationalityType::fromRepresentation);
		}
		closeTypeU = reader.readEnum(BSplineCloseType.class, BSplineCloseType::fromRepresentation);
		closeTypeV = reader.readEnum(BSplineCloseType.class, BSplineCloseType::fromRepresentation);
		singularityTypeU = reader.readEnum(SingularityType.class, SingularityType::fromRepresentation);
		singularityTypeV = reader.readEnum(SingularityType.class, SingularityType::fromRepresentation);

		// Both counts come before any knot, so the stream order is countU, countV, then all u
		// knots, then all v knots.
		final int countU = reader.readInt();
		final int countV = reader.readInt();
		knotsU = new ArrayList<>();
		knotsV = new ArrayList<>();
		// The points per direction are the multiplicity sum minus the degree plus one, e.g. degree
		// 3 with knots 0 (3x) and 1 (3x) gives 6 - 3 + 1 = 4 points.
		final int expectedPointCountU = readKnots(reader, knotsU, countU) - degreeU + 1;
		final int expectedPointCountV = readKnots(reader, knotsV, countV) - degreeV + 1;
		// The points form one flat run of countU times countV entries, e.g. 4 × 4 = 16.
		int pointCount = expectedPointCountU * expectedPointCountV;

		points = new ArrayList<>();
		// A rational entry is four doubles, x, y, z and then its weight, so weights ends up
		// exactly as long as points.
		if (splineType == BSplineType.Rational) {
			final List<Double> weightList = new ArrayList<>();
			for (int i = 0; i < pointCount; i++) {
				points.add(new ImmutablePoint3D(reader.readDouble(), reader.readDouble(), reader.readDouble()));
				weightList.add(reader.readDouble());
			}
			weights = new double[weightList.size()];
			for (int i = 0; i < weights.length; i++) {
				weights[i] = weightList.get(i);
			}
		} else {
			for (int i = 0; i < pointCount; i++) {
				points.add(new ImmutablePoint3D(reader.readDouble(), reader.readDouble(), reader.readDouble()));
			}
		}
	}

	/**
	 * Reads knotCount value/multiplicity pairs into knots and returns the multiplicity sum, which
	 * is the knot count with repeats; a count of zero adds nothing and returns 0.
	 */
	private static int readKnots(@NotNull final AcisReader reader, @NotNull final Collection<Knot> knots, final int knotCount) throws AcisException {
		int knotSum = 0;
		for (int i = 0; i < knotCount; i++) {
			final Knot knot = new Knot(reader);
			knots.add(knot);
			knotSum += knot.getMultiplicity();
		}
		return knotSum;
	}

	@Override
	public void writeDataTo(@NotNull final AcisWriter writer) {
		writer.writeEnum(splineType);
		if (splineType == BSplineType.Null) return;
		writer.writeInt(degreeU);
		writer.writeInt(degreeV);
		if (splineType == BSplineType.Rational) {
			writer.writeEnum(rationalityType);
		}
		writer.writeEnum(closeTypeU);
		writer.writeEnum(closeTypeV);
		writer.writeEnum(singularityTypeU);
		writer.writeEnum(singularityTypeV);
		// The counts written are list sizes, i.e. distinct knot entries, not multiplicity sums,
		// matching what readDataFrom reads back.
		writer.writeInt(knotsU.size());
		writer.writeInt(knotsV.size());
		for (final Knot knot : knotsU) {
			knot.writeTo(writer);
		}
		for (final Knot knot : knotsV) {
			knot.writeTo(writer);
		}
		// Points are fetched by index, so points must hold at least weights.length entries.
		if (splineType == BSplineType.Rational) {
			for (int i = 0; i < weights.length; i++) {
				final IPoint3D p = points.get(i);
				writer.writeDoubles(p.getX(), p.getY(), p.getZ(), weights[i]);
			}
		} else {
			for (final IPoint3D p : points) {
				writer.writeDoubles(p.getX(), p.getY(), p.getZ());
			}
		}
	}

	@Override
	@NotNull
	public NamedPropertyList dumpProperties(final int version) {
		final NamedPropertyList list = new NamedPropertyList();
		dumpTo(list);
		return list;
	}

	/**
	 * Adds the fields in stream order; knots are numbered from 0 separately for u and v.
	 */
	public void dumpTo(@NotNull final NamedPropertyList list) {
		list.add("Spline Type", splineType);
		if (splineType == BSplineType.Null) return;
		list.add("U Degree", degreeU);
		list.add("V Degree", degreeV);
		if (splineType == BSplineType.Rational) {
			list.add("Rationality Type", rationalityType);
		}
		list.add("U Close Type", closeTypeU);
		list.add("V Close Type", closeTypeV);
		list.add("U Singularity Type", singularityTypeU);
		list.add("V Singularity Type", singularityTypeV);
		int i = 0;
		for (final Knot knot : knotsU) {
			list.add("U Knot #" + i++, knot);
		}
		i = 0;
		for (final Knot knot : knotsV) {
			list.add("V Knot #" + i++, knot);
		}
		if (splineType == BSplineType.Rational) {
			for (i = 0; i < weights.length; i++) {
				// Rational points are shown as homogeneous coordinates built from the point and
				// its weight; the cast requires each stored point to implement Coordinates3D.
				list.add("Control Point #" + i, new HomCoords3D((Coordinates3D) points.get(i), weights[i]));
			}
		} else {
			i = 0;
			for (final IPoint3D p : points) {
				list.add("Control Point #" + i++, p);
			}
		}
	}

	// ----------------------------------------------------- tree structure ---

	@Override
	@NotNull
	public Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
		return NO_OWNED_PRIMITIVES;
	}

	@Override
	@NotNull
	public Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
		return NO_OWNED_SUB_OBJECTS;
	}

	// ------------------------------------------------------ surface-data ----

	@Nullable
	public NurbsSurface<?, ?, ?> toNurbsSurface() {
		// Returns null for a Null spline, a point-count mismatch, a rationality other than Both or
		// a weight-count mismatch, logging each case except Null through Debug.error.
		if (splineType == BSplineType.Null) return null;
		final KnotVector knotVectorU = getKnotVectorU();
		final KnotVector knotVectorV = getKnotVectorV();

		// These counts come from the padded knot vectors and must agree with the count
		// readDataFrom derived, or null is returned.
		final int ptCountU = knotVectorU.getRequiredNumberOfControlPoints();
		final int ptCountV = knotVectorV.getRequiredNumberOfControlPoints();
		final int requiredPoints = ptCountU * ptCountV;

		if (points.size() != requiredPoints) {
			Debug.error("Unexpected number of points: %0 instead of %1", points.size(), requiredPoints);
			return null;
		}

		if (splineType == BSplineType.Rational) {
			if (rationalityType != SurfaceRationalityType.Both) {
				Debug.error("Unsupported SurfaceRationalityType %0", rationalityType);
				return null;
			}

			final RationalControlMesh ctrlMesh = new RationalControlMesh(ptCountU, ptCountV);
			if (weights.length != requiredPoints) {
				Debug.error("Unexpected number of weights: %0 instead of %1", weights.length, requiredPoints);
				return null;
			}
			for (int i = 0; i < requiredPoints; i++) {
				// Flat index i maps to column i % ptCountU and row i / ptCountU, e.g. with
				// ptCountU = 4, i = 5 lands at (1, 1).
				ctrlMesh.set(i % ptCountU, i / ptCountU, IHomCoords3D.fromWeightedControlPoint(points.get(i), weights[i]));
			}
			return new ConcreteNurbsSurface<>(ctrlMesh, knotVectorU, knotVectorV);
		}

		final NonRationalControlMesh ctrlMesh = new NonRationalControlMesh(ptCountU, ptCountV);
		for (int i = 0; i < requiredPoints; i++) {
			ctrlMesh.set(i % ptCountU, i / ptCountU, points.get(i));
		}
		return new ConcreteNurbsSurface<>(ctrlMesh, knotVectorU, knotVectorV);
	}

	@NotNull
	public KnotVector getKnotVectorU() {
		return getKnotVector(degreeU, knotsU, closeTypeU);
	}

	@NotNull
	public KnotVector getKnotVectorV() {
		return getKnotVector(degreeV, knotsV, closeTypeV);
	}

	@NotNull
	private static KnotVector getKnotVector(final int degree, @NotNull final Collection<Knot> knotValues, @NotNull final BSplineCloseType closeType) {
		// Two extra slots for the padded boundary knots, e.g. knots 0 (3x) and 1 (3x) give 6 + 2 =
		// 8.
		int arrayLength = 2; // for the knot vector boundaries ACIS doesn't care about
		for (final Knot knot : knotValues) {
			arrayLength += knot.multiplicity;
		}
		final double[] knots = new double[arrayLength];
		// Knots are expanded by multiplicity starting at index 1, leaving slot 0 and the last slot
		// for the copies made below.
		int pos = 1;
		for (final Knot knot : knotValues) {
			for (int i = knot.multiplicity; i > 0; i--) {
				knots[pos++] = knot.value;
			}
		}
		// Copying the neighbours into both ends repeats the boundary values, so the example
		// becomes [0,0,0,0,1,1,1,1].
		knots[0] = knots[1];
		knots[knots.length - 1] = knots[knots.length - 2];
		// Only periodic splines get an explicit parameter interval, from knots[degree] to
		// knots[length - degree - 1]; for the example with degree 3 that is knots[3] = 0 to
		// knots[4] = 1. Other close types pass null.
		final BasicInterval parameters =
			(closeType == BSplineCloseType.Periodic)
				? new BasicInterval(knots[degree], knots[knots.length - degree - 1])
				: null;
		return new KnotVector(degree, parameters, knots);
	}

	/**
	 * An immutable knot value with its multiplicity; in the stream it is a double followed by an
	 * int, the order used by both the reading constructor and writeTo.
	 */
	public static class Knot {
		private final double value;
		private final int multiplicity;

		public Knot(final double value, final int multiplicity) {
			this.value = value;
			this.multiplicity = multiplicity;
		}

		public Knot(@NotNull final AcisReader reader) throws AcisException {
			value = reader.readDouble();
			multiplicity = reader.readInt();
		}

		public double getValue() {
			return value;
		}

		public int getMultiplicity() {
			return multiplicity;
		}

		public void writeTo(@NotNull final AcisWriter writer) {
			writer.writeDouble(value);
			writer.writeInt(multiplicity);
		}

		@Override
		public String toString() {
			// Formats as value then multiplicity, e.g. "0.500000 (3x)" under a locale that uses a
			// dot as the decimal separator.
			return String.format("%f (%dx)", value, multiplicity);
		}
	}
}
