/*
 * Models an ellipse curve by its center, normal, major-axis vector and aspect ratio, which are
 * read and written in that order before the inherited curve data. Most of the geometry goes
 * through an affine map between a unit circle in the canonical XY plane and the ellipse.
 * getFromCanonicalTransformation builds that map, and getToCanonicalTransformation applies its
 * steps in reverse; point evaluation, projection, bounds and the polyline approximation each use
 * one of the two. A parameter angle t therefore names the point center + majorAxis·cos t +
 * minor·sin t. toNurbsCurve3D builds a rational arc for a requested range instead of sampling
 * points.
 */
package de.torrino.acis.entities.primitives.curves;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisCoedge;
import de.torrino.acis.entities.AcisCurve;
import de.torrino.acis.entities.AcisPoint;
import de.torrino.acis.entities.AcisVertex;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Accuracy;
import de.torrino.geom.Angle;
import de.torrino.geom.BasicExtendedInterval;
import de.torrino.geom.BasicInterval;
import de.torrino.geom.BoundingCircle2D;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.ExtendedInterval;
import de.torrino.geom.Interval;
import de.torrino.geom.nurbs.ConcreteNurbsCurve;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.trafo.HomCoords3D;
import de.torrino.trafo.IHomCoords3D;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Matrix3X3;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector3D;
import de.torrino.util.debug.Debug;

import java.util.Collection;

/**
 * Reimplementation of class {@code Ellipse}.
 * This might be used as curve of an edge.
 */
public class AcisEllipsePrimitive extends AcisCurvePrimitive {
  /**
   * Written by getTag for every file format version.
   */
  public final static String TAG_NAME = "ellipse";
  /**
   * Full turn from 0 to 2π with period 2π. It is the fallback parameter range and the period used
   * when intersecting ranges.
   */
  public final static ExtendedInterval INTERVAL_360 = new BasicExtendedInterval(0.0, 2.0*Math.PI, 2.0*Math.PI);
  public final static int DEFAULT_MINIMAL_SEGMENTS = 16;

  // data:
  private IPoint3D   center; // "*pos"
  /**
   * Only its direction is used; it is normalized before use, and the minor axis direction is this
   * normal crossed with the major axis direction.
   */
  private IVector3D  normal; // "*norm"
  /**
   * Its length is the major semi-axis, and it is also the radius used when counting approximation
   * segments.
   */
  private IVector3D  majorAxis; // "*major"
  /**
   * Minor semi-axis divided by major semi-axis; the canonical Y axis is scaled by aspectRatio
   * times the major axis length.
   */
  private double     aspectRatio;

  /**
   * The read order must match writeBasicDataTo exactly, because the stream has no field names.
   */
  @Override
  public void readBasicDataFrom(@NotNull AcisReader reader) throws AcisException {
    center = reader.readPosition();
    normal = reader.readVector();
    majorAxis = reader.readVector();
    aspectRatio = reader.readDouble();
    super.readBasicDataFrom(reader);
  }

  @Override
  public void writeBasicDataTo(@NotNull AcisWriter writer) throws AcisException {
    writer.writePosition(center);
    writer.writeVector(normal);
    writer.writeVector(majorAxis);
    writer.writeDouble(aspectRatio);
    super.writeBasicDataTo(writer);
  }

  /**
   * Adds the four ellipse fields after the inherited properties.
   */
  @NotNull
  @Override
  public NamedPropertyList dumpProperties(int fileFormatVersion) {
    NamedPropertyList list = super.dumpProperties(fileFormatVersion);
    list.add("Center Position", center);
    list.add("Normal", normal);
    list.add("Major Axis", majorAxis);
    list.add("Aspect Ratio", aspectRatio);
    return list;
  }

  @NotNull
  @Override
  public String getTag(int fileFormatVersion) {
    return TAG_NAME;
  }

  public IPoint3D getCenter() {
    return center;
  }

  public IVector3D getNormal() {
    return normal;
  }

  public IVector3D getMajorAxis() {
    return majorAxis;
  }

  public double getAspectRatio() {
    return aspectRatio;
  }

  /**
   * Returns the minimal number of segments of the end-to-end line.
   * Returned is an even number.
   *
   * @param arcRadius the arc radius
   * @param accuracy  the desired accuracy
   * @return minimal count of line segments for the specified precision.
   */
  public static int calculateSegmentNumber(final double arcRadius, final Accuracy accuracy) {
    return calculateSegmentNumber(arcRadius, accuracy, DEFAULT_MINIMAL_SEGMENTS);
  }

  /**
   * Returns the minimal number of segments of the end-to-end line.
   * Returned is an even number.
   *
   * @param arcRadius       the arc radius
   * @param accuracy        the desired accuracy
   * @param minimalSegments the minimal number of line segments to return
   * @return minimal count of line segments for the specified precision.
   */
  public static int calculateSegmentNumber(final double arcRadius, @NotNull final Accuracy accuracy, final int minimalSegments) {
    // The segment count comes from the chord error: a chord whose sagitta is eps spans the angle
    // 2·acos((r−eps)/r), so π divided by half of that angle is the number of chords around the
    // full circle. For example, if eps is 0.1 at r = 10, acos(0.99) ≈ 0.1415, π/0.1415 ≈ 22.2 →
    // 23, which is above 16 and then rounds up to 24.
    final double eps = accuracy.getEpsilon(arcRadius);
    int segments = (int)Math.ceil(Math.PI / Math.acos((arcRadius - eps) / arcRadius));
    segments = Math.max(segments, minimalSegments);
    // round up to a multiple of four
    return ((segments + 3) / 4) * 4;
  }

  /**
   * Appends a polyline for the part of the ellipse between the coedge's vertices, in the coedge's
   * direction. Nothing is added without a coedge or when the transformation cannot be inverted.
   */
  @Override
  public void addToApproximation(@NotNull AcisCurve<?> curve, @Nullable AcisCoedge coedge, @NotNull ApproximatedCurve approximatedCurve, @NotNull Accuracy accuracy) {
    Transformation3D fromCanonicalTransformation = getFromCanonicalTransformation();

    if (coedge == null)
      return;

    final boolean reversed = coedge.isDirectionReversed();
    final AcisVertex v1 = coedge.getStartVertex();
    final AcisVertex v2 = coedge.getEndVertex();
    // The inverse maps the vertex points back onto the canonical unit circle, so atan2 yields
    // parameter angles rather than geometric angles.
    Transformation3D inverse = fromCanonicalTransformation.getInverse();
    if (inverse == null) {
      Debug.warn("Uninvertable transformation %0!", fromCanonicalTransformation);
      return;
    }

    Interval interval;
    // When the two vertices are distinct, the angles are measured at both vertices. atan2 returns
    // values in (−π, π], so the raw interval may run the wrong way; this is corrected below.
    if (v1 != v2) {
      AcisPoint sp = v1.getPoint();
      AcisPoint ep = v2.getPoint();
      IPoint3D startPointTransformed = sp.getTransformedLocation(inverse);
      IPoint3D endPointTransformed   = ep.getTransformedLocation(inverse);
      // calculate the angular interval of the start and end point
      double alpha1 = Math.atan2(startPointTransformed.getY(), startPointTransformed.getX());
      double alpha2 = Math.atan2(endPointTransformed.getY(), endPointTransformed.getX());

      interval = new BasicInterval(alpha1, alpha2);
    } else {
      // closed curve
      IPoint3D startPointTransformed = v1.getPoint().getTransformedLocation(inverse);
      double alpha1 = Math.atan2(startPointTransformed.getY(), startPointTransformed.getX());
      // todo use periodic interval here
      double alpha2 = reversed ? alpha1 - INTERVAL_360.getEnd() : alpha1 + INTERVAL_360.getEnd();
      interval = new BasicInterval(alpha1, alpha2);
    }

    // The count uses the major semi-axis alone, whatever the aspect ratio.
    final int count = calculateSegmentNumber(majorAxis.length(), accuracy);

    double start = interval.getStart();
    double end   = interval.getEnd();
    // check extent
    if (reversed) {
      if (start < end) {
        end -= Math.PI * 2.0;
      }
    } else {
      if (start > end) {
        end += Math.PI * 2.0;
      }
    }
    // calc step
    double stepSize = (end - start) / count;

    // A single Point3D is reused, so addPoint is handed the same mutable instance on each loop
    // pass.
    final Point3D point = new Point3D();
    // The first and last points are taken from the coedge's own locations, so the polyline meets
    // the vertices exactly; only the count−1 interior points are computed, which gives count
    // segments.
    approximatedCurve.addPoint(coedge.getStartLocation());
    for (int i = 1; i < count; i++) {
      double angle = start + i * stepSize;
      point.setFrom(Math.cos(angle), Math.sin(angle), 0.0);
      fromCanonicalTransformation.transform(point);
      approximatedCurve.addPoint(point);
    }
    approximatedCurve.addPoint(coedge.getEndLocation());
  }

  /**
   * {@inheritDoc}
   * Delegates to {@link #toNurbsCurve3D(Interval, boolean)}.
   */
  @Nullable
  @Override
  public ParametricCurve<?, ?, ?,IPoint3D,IVector3D> toParamCurve3D(@NotNull final Interval range, final boolean canonicalCurveDirection) {
    return toNurbsCurve3D(range, canonicalCurveDirection);
  }

  /**
   * Returns null when the requested range meets the curve's interval in only a single value.
   */
  @Nullable
  public NurbsCurve<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> toNurbsCurve3D(@NotNull final Interval range, final boolean canonicalCurveDirection) {
    double r1 = majorAxis.length();
    IVector3D n1 = majorAxis.getNormalized();
    IVector3D tan = normal.getNormalized();
    // Builds the minor axis perpendicular to the major axis within the plane, with length
    // majorLength·aspectRatio.
    IVector3D n2 = tan.cross(n1);
    IVector3D minorAxis = n2.mult(r1 * aspectRatio);
    // Wraps the requested range into the curve's own interval modulo 2π, with a tolerance of
    // 2π·1e‑8.
    Interval locRange = range.periodicIntersect1(getInterval(), INTERVAL_360, INTERVAL_360.getEnd() * 1.0e-8);
    if (locRange.isSingular()) {
      Debug.warn("Singular interval %2 from periodic intersect of %0 with %1!", range, this.getInterval(), locRange);
      return null;
    }
    // Non-overlapping ranges are only logged, and the arc is still built from locRange.
    if (!locRange.isValid()) {
      Debug.error("Non-overlapping intervals for ellipse: %0 vs %1", range, this.getInterval());
    }
    Angle startAngle;
    Angle sweepAngle;
    // In canonical direction the arc starts at the range end and sweeps backwards over the same
    // extent.
    if (canonicalCurveDirection) {
      startAngle = Angle.radians(locRange.getEnd());
      sweepAngle = Angle.radians(-locRange.getExtent());
    } else {
      startAngle = Angle.radians(locRange.getStart());
      sweepAngle = Angle.radians(locRange.getExtent());
    }
    ConcreteNurbsCurve<IHomCoords3D,HomCoords3D,IHomCoords3D,IPoint3D,IVector3D> iCurve3D = NurbsCurve.createEllipticalArc3D(center, majorAxis, minorAxis, startAngle, sweepAngle);
    // The knot vector is given locRange as its range, so the NURBS parameter matches the ellipse's
    // angle range rather than the factory's default parametrization.
    ConcreteNurbsCurve<IHomCoords3D,HomCoords3D,IHomCoords3D,IPoint3D,IVector3D> nurbsCurve3D = new ConcreteNurbsCurve<>(iCurve3D.getKnotVector().withRange(locRange), iCurve3D.getControlPolygon());
    return nurbsCurve3D;
  }

  /**
   * Maps the unit circle to the ellipse. It scales X by the major semi-axis and Y by aspectRatio
   * times that, rotates so that X, Y and Z follow the major direction, normal×major and the normal
   * (the matrix columns), and then translates by the center. For example, t = 0 gives center +
   * majorAxis.
   */
  @NotNull
  public Transformation3D getFromCanonicalTransformation() {
    Vector3D v1 = new Vector3D(getMajorAxis());
    double majorAxisLength = v1.length();
    v1.scale(1.0f/majorAxisLength);
    Vector3D v3 = new Vector3D(getNormal());
    v3.normalize();
    Vector3D v2 = v3.cross(v1);
    v2.normalize();

    return TrafoUtil.createTranslation3D(center)
      .mult(new Matrix3X3(
        v1.x, v2.x, v3.x,
        v1.y, v2.y, v3.y,
        v1.z, v2.z, v3.z
        ))
      .mult(TrafoUtil.createScaling3D(majorAxisLength, getAspectRatio() * majorAxisLength, 1.0f))
      ;
  }

  /**
   * Applies the steps of getFromCanonicalTransformation in reverse order: subtract the center,
   * take components along the three axes (matrix rows), then divide by the two semi-axis lengths.
   */
  @NotNull
  public Transformation3D getToCanonicalTransformation() {
    Vector3D v1 = new Vector3D(getMajorAxis());
    double majorAxisLength = v1.length();
    v1.scale(1.0f/majorAxisLength);
    Vector3D v3 = new Vector3D(getNormal());
    v3.normalize();
    Vector3D v2 = v3.cross(v1);
    v2.normalize();

    return TrafoUtil.createScaling3D(1/majorAxisLength, 1/(getAspectRatio() * majorAxisLength), 1.0f)
      .mult(new Matrix3X3(
      v1.x, v1.y, v1.z,
      v2.x, v2.y, v2.z,
      v3.x, v3.y, v3.z
      ))
      .mult(TrafoUtil.createInverseTranslation3D(center))
      ;

  }

  /**
   * Calculates the circle arc parameter for the given 3D point, that is projecting the 3D point onto
   * the ellipse.
   *
   * @param point3D a point in 3D
   * @return the angular parameter pointing into the direction of the given 3D point
   */
  public double project(@NotNull final IPoint3D point3D) {
    Transformation3D toTrafo = getToCanonicalTransformation();
    IPoint3D p = toTrafo.mult(point3D);
    double angle = Math.atan2(p.getY(), p.getX());
    if (angle < 0.0) {
      angle += Math.PI * 2.0;
    }
    return angle;
  }

  @NotNull
  @Override
  public ExtendedInterval getBasicInterval() {
    Interval aInterval = getInterval();
    if (aInterval.isValid())
      return new BasicExtendedInterval(aInterval, Math.PI * 2.0);
    return INTERVAL_360;
  }

  @NotNull
  public IPoint3D calcPoint(double t) {
    IPoint2D p = IPoint2D.view(Math.cos(t), Math.sin(t));

    return getFromCanonicalTransformation()
      .mult(p)
      ;
  }

  @NotNull
  public Bounds3D getFastBounds() {
    // Bounds of the unit circle in the canonical plane are mapped through the ellipse
    // transformation.
    final BoundingCircle2D circle = new BoundingCircle2D(IPoint2D.ZERO, 1);
    return TrafoUtil.createTransformedBounds(getFromCanonicalTransformation(), circle.asBounds3D());
  }

  /**
   * Only the center moves, because the normal and the major axis are directions and are not
   * affected by translation.
   */
  @Override
  public void translateDirect(final double x, final double y, final double z) {
    this.center = center.plus(x, y, z);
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
}
