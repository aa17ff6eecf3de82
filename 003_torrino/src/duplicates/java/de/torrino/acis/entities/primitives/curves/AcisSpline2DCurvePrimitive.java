/*
 * Reads, writes and dumps a 2D B-spline stored as a type tag, a degree, a close type, a compressed
 * knot vector of (knot, multiplicity) groups and then the control points. readBasicDataFrom
 * expands the groups into a full knot vector and adds one to the first and last multiplicity.
 * writeBasicDataTo undoes this by leaving out the first and last knot before compressing again, so
 * a curve that is read and then written keeps its layout. The parsed curve is held as one
 * ConcreteNurbsCurve, which both the dump and toNurbsCurve2D read from.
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
import de.torrino.geom.BasicInterval;
import de.torrino.geom.Interval;
import de.torrino.geom.nurbs.ConcreteNurbsCurve;
import de.torrino.geom.nurbs.ControlPolygon;
import de.torrino.geom.nurbs.KnotVector;
import de.torrino.geom.nurbs.NonRationalControlPolygon2D;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.geom.nurbs.RationalControlPolygon2D;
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
 * A 2D spline curve primitive.
 *
 */
public class AcisSpline2DCurvePrimitive extends AcisCurvePrimitive {
    @NotNull
    private BSplineType curveType = BSplineType.Null;
    @NotNull
    private CloseType closeType = CloseType.Open;
    /**
     * Stays null until a non-Null curve type has been read; dumpProperties touches it only for
     * non-Null types.
     */
    private ConcreteNurbsCurve<?, ?, ?, IPoint2D, IVector2D> nurbsCurve;

    @NotNull
    @Override
    public String getTag(final int version) {
        return "";
    }

    @Override
    public void readBasicDataFrom(@NotNull final AcisReader reader) throws AcisException {
        curveType = reader.readEnum(BSplineType.class, BSplineType::fromRepresentation);
        // Read and write both stop here for a Null type, so neither the spline data nor the base
        // class's basic data follow the tag.
        if (curveType == BSplineType.Null) {
            return;
        }
        final int degree = reader.readInt();
        if (degree < 0) {
            throw new IllegalArgumentException("Invalid spline degree: " + degree);
        }
        closeType = reader.readEnum(CloseType.class, CloseType::fromRepresentation);
        final int knotVectorGroups = reader.readInt();
        if (knotVectorGroups < 0) {
            throw new IllegalArgumentException("Invalid number of knot groups: " + knotVectorGroups);
        }
        // upper bound for the number of knots, trimmed to the actual count below
        final long maxKnotVectorLength = (long) knotVectorGroups * degree + 2;
        if (maxKnotVectorLength > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Invalid knot vector size: " + maxKnotVectorLength);
        }
        final int knotVectorLength = (int) maxKnotVectorLength;
        // Starts with room for one knot per group plus two and grows on demand, so a large
        // declared group count does not allocate groups times degree doubles up front.
        double[] knotVector = new double[(int) Math.min(knotVectorLength, knotVectorGroups + 2L)];
        int j = 0;
        for (int i = 0; i < knotVectorGroups; i++) {
            double knot = reader.readDouble();
            int multiplicity = reader.readInt();
            // The file stores the end multiplicities one lower than the knot vector needs, so they
            // are raised here. With a single group both conditions match the same group, and it is
            // still raised only once.
            if (i == 0 || i == knotVectorGroups - 1) {
                multiplicity++;
            }
            // Keeps the running total j within knotVectorLength and also rejects negative counts.
            // Example: degree 2 with groups (0,2),(1,2) gives a limit of 2*2+2 = 6, and the raised
            // multiplicities 3 and 3 fill it exactly.
            if (multiplicity < 0 || multiplicity > knotVectorLength - j) {
                throw new IllegalArgumentException("Invalid knot multiplicity: " + multiplicity);
            }
            // Growth doubles the array but never goes past knotVectorLength; in the example the
            // array starts at min(6, 2+2) = 4 and grows to 6 before the second group is filled.
            if (j + multiplicity > knotVector.length) {
                knotVector = Arrays.copyOf(knotVector,
                                           (int) Math.min(knotVectorLength,
                                                          Math.max(2L * knotVector.length, (long) j + multiplicity)));
            }
            for (int m = 0; m < multiplicity; m++) {
                knotVector[j++] = knot;
            }
        }
        // A degree-p spline needs at least p+1 knots, and this check also keeps numControlPts
        // below from going negative.
        if (j < degree + 1) {
            throw new IllegalArgumentException("Knot vector too short for degree " + degree + ": " + j);
        }
        // Trims unused capacity so the array length equals the real knot count, which the periodic
        // domain bounds and the KnotVector depend on.
        if (j < knotVector.length) {
            knotVector = Arrays.copyOf(knotVector, j);
        }
        // Only periodic curves get an explicit domain, from knot index degree to index
        // length-degree-1. With the example's knots [0,0,0,1,1,1] and degree 2 that is knots[2] to
        // knots[3], so 0 to 1.
        final BasicInterval domainInterval = closeType == CloseType.Periodic
                ? new BasicInterval(knotVector[degree], knotVector[knotVector.length - degree - 1])
                : null;
        KnotVector nurbsKnotVector = new KnotVector(degree, domainInterval, knotVector);
        // The control point count follows from the knots: 6 knots with degree 2 give 3 points.
        final int numControlPts = j - degree - 1;
        if (curveType == BSplineType.Rational) {
            final RationalControlPolygon2D ctlPoly = new RationalControlPolygon2D();
            for (int i = 0; i < numControlPts; i++) {
                // Java evaluates the three readDouble arguments left to right, so the file order
                // is x, y and then the weight, matching writeBasicDataTo.
                ctlPoly.add(IHomCoords2D.fromWeightedControlPoint(
                        reader.readDouble(), reader.readDouble(), reader.readDouble()
                ));
            }
            nurbsCurve = new ConcreteNurbsCurve<>(nurbsKnotVector, ctlPoly);
        } else {
            final NonRationalControlPolygon2D ctlPoly = new NonRationalControlPolygon2D();
            IPoint3D[] controlPts = new IPoint3D[numControlPts];
            for (int i = 0; i < controlPts.length; i++) {
                double x = reader.readDouble();
                double y = reader.readDouble();
                ctlPoly.add(new ImmutablePoint2D(x, y));
            }
            nurbsCurve = new ConcreteNurbsCurve<>(nurbsKnotVector, ctlPoly);
        }

        // The base class's basic data follow the spline data in the file, and writeBasicDataTo
        // writes them in the same position.
        super.readBasicDataFrom(reader);
    }

    @Override
    public void writeBasicDataTo(@NotNull final AcisWriter writer) throws AcisException {
        writer.writeEnum(curveType);
        if (curveType == BSplineType.Null) {
            return;
        }
        writer.writeInt(nurbsCurve.getDegree());
        writer.writeEnum(closeType);
        // compute the compressed knot vector
        final double[] knotVector = nurbsCurve.getKnotVector().getKnots();
        // Indices 0 and length-1 are skipped, which removes the extra multiplicity that reading
        // added. The knots [0,0,0,1,1,1] compress to (0,2),(1,2), and length-2 is the most groups
        // there can be.
        final int[] multiplicities = new int[knotVector.length - 2];
        final double[] knots = new double[multiplicities.length];
        int numKnots = 0;
        // Knots are compared exactly, so values that differ only by rounding form separate groups.
        double lastKnot = knotVector[1];
        multiplicities[numKnots] = 1;
        knots[numKnots] = lastKnot;
        for (int i = 2; i < knotVector.length - 1; i++) {
            if (knotVector[i] == lastKnot) {
                multiplicities[numKnots]++;
            } else {
                lastKnot = knotVector[i];
                numKnots++;
                multiplicities[numKnots] = 1;
                knots[numKnots] = lastKnot;
            }
        }
        // numKnots held the index of the last group, so adding one turns it into the count.
        numKnots++;
        writer.writeInt(numKnots);
        writer.writeLineFeed();
        for (int i = 0; i < numKnots; i++) {
            writer.writeDouble(knots[i]);
            writer.writeInt(multiplicities[i]);
        }
        writer.writeLineFeed();

        final ControlPolygon controlPoly = nurbsCurve.getControlPolygon(); // Coordinates are 2D Cartesian or 2D homogeneous
        if (curveType == BSplineType.Rational) {
            // Rational points are held in homogeneous form, so x and y are divided by the weight
            // to write Cartesian values, followed by the weight itself.
            for (final Coordinates ctlPt : (ControlPolygon<Coordinates, ?, ?, ?, ?>) controlPoly) {
                double w = ctlPt.get(Coordinate.W);
                writer.writeDouble(ctlPt.get(Coordinate.X) / w);
                writer.writeDouble(ctlPt.get(Coordinate.Y) / w);
                writer.writeDouble(w);
            }
        } else {
            for (final Coordinates ctlPt : (ControlPolygon<Coordinates, ?, ?, ?, ?>) controlPoly) {
                writer.writeDouble(ctlPt.get(Coordinate.X));
                writer.writeDouble(ctlPt.get(Coordinate.Y));
                writer.writeLineFeed();
            }
        }
        writer.writeLineFeed();

        super.writeBasicDataTo(writer);
    }

    @NotNull
    @Override
    public NamedPropertyList dumpProperties(final int fileFormatVersion) {
        final NamedPropertyList result = super.dumpProperties(fileFormatVersion);
        result.add("Curve Type", curveType);
        if (curveType != BSplineType.Null) {
            result.add("Close Type", closeType);
            result.add("Degree", nurbsCurve.getDegree());
            result.add("Knot Vector", nurbsCurve.getKnotVector());
            // Control points are numbered from 0 in the dump.
            int i = 0;
            for (final Coordinates coordinates : nurbsCurve.getControlPoints()) {
                result.add("Control Point #" + i++, coordinates);
            }
        }
        return result;
    }

    @NotNull
    @Override
    public Collection<NamedReference<AcisPrimitive>> getContainedPrimitives() {
        return NO_CONTAINED_PRIMITIVES;
    }

    @NotNull
    @Override
    public Collection<NamedReference<AcisSubObject>> getReferencedSubPrimitives() {
        return NO_REFERENCED_SUB_PRIMITIVES;
    }

    @Nullable
    @Override
    public NurbsCurve<?, ?, ?, IPoint3D, IVector3D> toNurbsCurve3D(@NotNull final Interval edgeInterval, final boolean edgeSameSense) {
        // a 2D curve provides no 3D NURBS representation
        return null;
    }

    @Nullable
    public NurbsCurve<?, ?, ?, IPoint2D, IVector2D> toNurbsCurve2D(@NotNull final Interval edgeInterval, final boolean edgeSameSense) {
        // This happens for a Null curve type, because reading builds no curve then.
        if (nurbsCurve == null) {
            return null;
        }
        // Restricts the curve to the edge's parameter range.
        NurbsCurve resultCurve = nurbsCurve.withPartialRange(edgeInterval);
        if (edgeSameSense) {
            resultCurve = resultCurve.toBasicCurve().inverse();
        }
        return resultCurve;
    }
}
