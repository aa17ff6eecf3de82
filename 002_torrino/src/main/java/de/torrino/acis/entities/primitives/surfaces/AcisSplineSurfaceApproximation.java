/*
 * Holds the B-spline data of a surface: its type, degrees, close and singularity types per
 * direction, knot lists, control points and, for rational splines, one weight per point.
 * readDataFrom, writeDataTo and dumpTo walk the fields in the same order, and each stops right
 * after the spline type when it is Null, which leaves the lists unset. The number of control
 * points is derived from the knot multiplicities while reading. toNurbsSurface later rebuilds full
 * knot vectors with getKnotVector and places the points in a mesh whose u index runs fastest.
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
import de.torrino.generics.MutableDoubleIndexable;
import de.torrino.generics.Primitives;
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
import java.util.Objects;

/**
 * B-spline surface data of an {@link AcisSplineSurfacePrimitive}.
 */
@SuppressWarnings("SpellCheckingInspection")
public class AcisSplineSurfaceApproximation implements AcisObject, AcisSubObject {

  /**
   * One distinct knot value and how often it repeats; the multiplicities of one direction's knots
   * sum to that direction's full knot vector length minus two.
   */
  public static class Knot {
    private final double value;
    private final int multiplicity;

    public Knot(double value, int multiplicity) {
      this.value = value;
      this.multiplicity = multiplicity;
    }

    /**
     * Reads the value first, then the multiplicity, and rejects negative multiplicities so that
     * later sums and array sizes stay non-negative.
     */
    public Knot(@NotNull AcisReader in) throws AcisException {
      this.value = in.readDouble();
      this.multiplicity = in.readInt();
      if (multiplicity < 0) {
        throw new AcisException("Invalid knot multiplicity: " + multiplicity);
      }
    }

    public double getValue() {
      return value;
    }

    public int getMultiplicity() {
      return multiplicity;
    }

    public void writeTo(@NotNull AcisWriter out) {
      out.writeDouble(value);
      out.writeInt(multiplicity);
    }

    @Override
    public String toString() {
      return String.format("%f (%dx)", value, multiplicity);
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      final Knot knot = (Knot) o;
      // The double values are compared through Primitives.areEqual rather than with ==; hashCode
      // boxes the value so that both members feed the hash.
      return Primitives.areEqual(knot.value, value) && multiplicity == knot.multiplicity;
    }

    @Override
    public int hashCode() {
      return Objects.hash(Primitives.boxed(value), multiplicity);
    }
  }

  /**
   * Null means no spline data follows; readDataFrom then reads nothing more, and the other fields
   * keep their current values.
   */
  @NotNull
  private BSplineType splineType = BSplineType.Null;

  private int degreeU, degreeV;

  /**
   * Read, written and dumped only when splineType is Rational; otherwise it keeps its default of
   * Both.
   */
  @NotNull
  private SurfaceRationalityType rationalityType = SurfaceRationalityType.Both;

  @NotNull
  private BSplineCloseType closeTypeU = BSplineCloseType.Open;

  @NotNull
  private BSplineCloseType closeTypeV = BSplineCloseType.Open;

  @NotNull
  private SingularityType singularityTypeU = SingularityType.None;

  @NotNull
  private SingularityType singularityTypeV = SingularityType.None;

  /**
   * Distinct knots per direction; these stay null until readDataFrom reads a non-Null spline type.
   */
  private List<Knot> knotsU, knotsV;

  /**
   * Control points in read order, with u varying fastest, as toNurbsSurface indexes them.
   */
  private List<IPoint3D> points;

  /**
   * One weight per control point, set only for rational splines.
   */
  private MutableDoubleIndexable weights;

  @SuppressWarnings("unused")
  public AcisSplineSurfaceApproximation() {
  }

  @Override
  public void readDataFrom(@NotNull AcisReader in) throws AcisException {
    splineType = in.readEnum(BSplineType.class, BSplineType::fromRepresentation);
    if (splineType == BSplineType.Null) return;

    this.degreeU = in.readInt();
    this.degreeV = in.readInt();
    if (splineType == BSplineType.Rational) {
      rationalityType = in.readEnum(SurfaceRationalityType.class, SurfaceRationalityType::fromRepresentation);
    }
    closeTypeU = in.readEnum(BSplineCloseType.class, BSplineCloseType::fromRepresentation);
    closeTypeV = in.readEnum(BSplineCloseType.class, BSplineCloseType::fromRepresentation);
    singularityTypeU = in.readEnum(SingularityType.class, SingularityType::fromRepresentation);
    singularityTypeV = in.readEnum(SingularityType.class, SingularityType::fromRepresentation);
    // Both counts come before any knot, so all u knots are read before the v knots.
    final int knotCountU = in.readInt();
    final int knotCountV = in.readInt();
    if (knotCountU < 0 || knotCountV < 0) {
      throw new AcisException("Invalid knot count: " + knotCountU + ", " + knotCountV);
    }
    this.knotsU = new ArrayList<>();
    this.knotsV = new ArrayList<>();
    // A direction's control point count is its multiplicity sum minus the degree plus one. For
    // example, degree 3 with knots 0 (4x) and 1 (4x) gives 8 - 3 + 1 = 6; if v matches, 6 * 6 = 36
    // points follow.
    final int controlPointsU = readKnots(in, knotsU, knotCountU) - degreeU + 1;
    final int controlPointsV = readKnots(in, knotsV, knotCountV) - degreeV + 1;
    final int numberOfControlPoints = controlPointsU * controlPointsV;

    this.points = new ArrayList<>();
    if (splineType == BSplineType.Rational) {
      // Each rational point is directly followed by its weight, so the values are read in groups
      // of four.
      final List<Double> readWeights = new ArrayList<>();
      for (int i = 0; i < numberOfControlPoints; i++) {
        points.add(new ImmutablePoint3D(in.readDouble(), in.readDouble(), in.readDouble()));
        readWeights.add(in.readDouble());
      }
      // Every entry starts at 1.0 and is then overwritten by the weight read for it.
      this.weights = MutableDoubleIndexable.init(readWeights.size(), 1.0);
      for (int i = 0; i < readWeights.size(); i++) {
        weights.set(i, readWeights.get(i));
      }
    } else {
      for (int i = 0; i < numberOfControlPoints; i++) {
        points.add(new ImmutablePoint3D(in.readDouble(), in.readDouble(), in.readDouble()));
      }
    }
  }

  /**
   * Appends the knots to result and returns the sum of their multiplicities. The sum is kept at
   * least 2 below Integer.MAX_VALUE because getKnotVector allocates an array of that sum plus two.
   */
  private static int readKnots(@NotNull AcisReader in, @NotNull Collection<Knot> result, int knotCount) throws AcisException {
    int multSum = 0;
    for (int i = 0; i < knotCount; i++) {
      final Knot knot = new Knot(in);
      result.add(knot);
      // Checked before adding, so the running sum itself cannot overflow.
      if (multSum > Integer.MAX_VALUE - 2 - knot.getMultiplicity()) {
        throw new AcisException("Knot multiplicities too large!");
      }
      multSum += knot.getMultiplicity();
    }
    return multSum;
  }

  @Override
  public void writeDataTo(@NotNull AcisWriter out) {
    // Mirrors the order in which readDataFrom reads, including the early stop for Null and the
    // rationality type written only for Rational.
    out.writeEnum(splineType);
    if (splineType == BSplineType.Null) return;

    out.writeInt(degreeU);
    out.writeInt(degreeV);
    if (splineType == BSplineType.Rational) {
      out.writeEnum(rationalityType);
    }
    out.writeEnum(closeTypeU);
    out.writeEnum(closeTypeV);
    out.writeEnum(singularityTypeU);
    out.writeEnum(singularityTypeV);
    out.writeInt(knotsU.size());
    out.writeInt(knotsV.size());
    for (Knot knot : knotsU) {
      knot.writeTo(out);
    }
    for (Knot knot : knotsV) {
      knot.writeTo(out);
    }
    if (splineType == BSplineType.Rational) {
      // The rational loop is bounded by the weights, pairing point i with weight i as four
      // doubles.
      for (int i = 0; i < weights.size(); i++) {
        final IPoint3D point = points.get(i);
        out.writeDoubles(point.getX(), point.getY(), point.getZ(), weights.get(i));
      }
    } else {
      for (IPoint3D point : points) {
        out.writeDoubles(point.getX(), point.getY(), point.getZ());
      }
    }
  }

  @Override
  public @NotNull NamedPropertyList dumpProperties(int subversionId) {
    NamedPropertyList result = new NamedPropertyList();
    dumpTo(result);
    return result;
  }

  /**
   * Adds the fields under readable labels in read order; knots and control points are numbered
   * from 0.
   */
  public void dumpTo(@NotNull NamedPropertyList target) {
    target.add("Spline Type", splineType);
    if (splineType == BSplineType.Null) return;

    target.add("U Degree", degreeU);
    target.add("V Degree", degreeV);
    if (splineType == BSplineType.Rational) {
      target.add("Rationality Type", rationalityType);
    }
    target.add("U Close Type", closeTypeU);
    target.add("V Close Type", closeTypeV);
    target.add("U Singularity Type", singularityTypeU);
    target.add("V Singularity Type", singularityTypeV);
    {
      int i = 0;
      for (Knot knot : knotsU) {
        target.add("U Knot #" + (i++), knot);
      }
    }
    {
      int i = 0;
      for (Knot knot : knotsV) {
        target.add("V Knot #" + (i++), knot);
      }
    }
    if (splineType == BSplineType.Rational) {
      for (int i = 0; i < weights.size(); i++) {
        // A rational control point is shown together with its weight as homogeneous coordinates.
        target.add("Control Point #" + i, new HomCoords3D((Coordinates3D) points.get(i), weights.get(i)));
      }
    } else {
      int i = 0;
      for (IPoint3D point : points) {
        target.add("Control Point #" + i++, point);
      }
    }
  }

  @Override
  public @NotNull Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
    return NO_OWNED_PRIMITIVES;
  }

  @Override
  public @NotNull Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
    return NO_OWNED_SUB_OBJECTS;
  }

  @Nullable
  public NurbsSurface<?, ?, ?> toNurbsSurface() {
    if (splineType == BSplineType.Null) return null;

    final KnotVector uVec = getKnotVectorU();
    final KnotVector vVec = getKnotVectorV();
    final int nU = uVec.getRequiredNumberOfControlPoints();
    final int nV = vVec.getRequiredNumberOfControlPoints();
    // The required counts come from the rebuilt knot vectors, not from the counts computed while
    // reading.
    final int count = nU * nV;
    if (points.size() != count) {
      Debug.error("Unexpected number of points: %0 instead of %1", points.size(), count);
      return null;
    }
    if (splineType == BSplineType.Rational) {
      if (weights.size() != count) {
        Debug.error("Unexpected number of weights: %0 instead of %1", weights.size(), count);
        return null;
      }
      final RationalControlMesh mesh = new RationalControlMesh(nU, nV);
      for (int idx = 0; idx < count; idx++) {
        // idx % nU gives the u index and idx / nU the v index; with nU = 3, idx 4 lands at (1, 1).
        mesh.set(idx % nU, idx / nU, IHomCoords3D.fromWeightedControlPoint(points.get(idx), weights.get(idx)));
      }

      return new ConcreteNurbsSurface<>(mesh, uVec, vVec);
    }

    final NonRationalControlMesh mesh = new NonRationalControlMesh(nU, nV);
    for (int idx = 0; idx < count; idx++) {
      mesh.set(idx % nU, idx / nU, points.get(idx));
    }

    return new ConcreteNurbsSurface<>(mesh, uVec, vVec);
  }

  /**
   * Compares every field, including the lists that stay null for a Null spline.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final AcisSplineSurfaceApproximation that = (AcisSplineSurfaceApproximation) o;

    if (degreeU != that.degreeU) return false;
    if (degreeV != that.degreeV) return false;
    if (splineType != that.splineType) return false;
    if (rationalityType != that.rationalityType) return false;
    if (closeTypeU != that.closeTypeU) return false;
    if (closeTypeV != that.closeTypeV) return false;
    if (singularityTypeU != that.singularityTypeU) return false;
    if (singularityTypeV != that.singularityTypeV) return false;
    if (!Objects.equals(knotsU, that.knotsU)) return false;
    if (!Objects.equals(knotsV, that.knotsV)) return false;
    if (!Objects.equals(points, that.points)) return false;
    return Objects.equals(weights, that.weights);
  }

  @Override
  public int hashCode() {
    int result = Objects.hash(splineType, degreeU, degreeV, rationalityType, closeTypeU, closeTypeV, singularityTypeU, singularityTypeV, knotsU, knotsV, points);
    // The weights are folded in separately, so the hash covers the same fields that equals
    // compares.
    result = 31 * result + Objects.hashCode(weights);
    return result;
  }

  @NotNull
  public KnotVector getKnotVectorU() {
    return getKnotVector(degreeU, knotsU, closeTypeU);
  }

  @NotNull
  public KnotVector getKnotVectorV() {
    return getKnotVector(degreeV, knotsV, closeTypeV);
  }

  /**
   * Expands the distinct knots into a full knot vector. Each value is repeated by its multiplicity
   * starting at index 1, then the first and last stored values are copied into the two extra end
   * slots. For degree 3 with knots 0 (4x) and 1 (4x), the array becomes 0,0,0,0,0,1,1,1,1,1.
   */
  @NotNull
  private static KnotVector getKnotVector(int degree, @NotNull Collection<Knot> knots, @NotNull BSplineCloseType closeType) {
    int requiredKnots = 2;
    for (Knot knot : knots) {
      requiredKnots += knot.multiplicity;
    }
    double[] knotValues = new double[requiredKnots];
    int idx = 1;
    for (Knot knot : knots) {
      int mult = knot.multiplicity;
      while (mult > 0) {
        knotValues[idx++] = knot.value;
        mult--;
      }
    }
    // repeat the first and last stored knot at both ends
    knotValues[0] = knotValues[1];
    knotValues[knotValues.length - 1] = knotValues[knotValues.length - 2];
    // For a direction that is not open, the interval runs from index degree to index length -
    // degree - 1; in the example above these are indices 3 and 6, giving [0, 1].
    BasicInterval unknottedInterval = closeType == BSplineCloseType.Open ? null :
        new BasicInterval(knotValues[degree], knotValues[knotValues.length - degree - 1]);

    return new KnotVector(degree, unknottedInterval, knotValues);
  }
}
