package de.torrino.acis.entities.primitives.curves;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisCoedge;
import de.torrino.acis.entities.AcisCurve;
import de.torrino.acis.entities.AcisEdge;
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
import de.torrino.trafo.ImmutablePoint2D;
import de.torrino.trafo.Matrix3X3;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector3D;
import de.torrino.util.debug.Debug;

import java.util.Collection;

/**
 * An {@code ellipse} curve primitive
 */
public class AcisEllipsePrimitive extends AcisCurvePrimitive {
  /** The default number of segments for approximation */
  public static final int DEFAULT_MINIMAL_SEGMENTS = 16;
  /** The tag name of this primitive */
  public static final String TAG_NAME = "ellipse";
  /** The full interval: [0;2π] */
  public static final Interval INTERVAL_360 = new BasicInterval(0.0, 2.0 * Math.PI);

  /**
   * Centre of the ellipse, where major and minor axes cross.
   */
  private IPoint3D position;
  private IVector3D normal;
  private IVector3D majorAxis;
  /**
   * Minor over major axis length; 0.5 with a major axis of length 4 gives a minor radius of 2.
   */
  private double aspectRatio;

  /** @inheritDoc */
  @Override
  public void readBasicDataFrom(@NotNull AcisReader reader) throws AcisException {
    position = reader.readPosition();
    normal = reader.readVector();
    majorAxis = reader.readVector();
    aspectRatio = reader.readDouble();
    // Ellipse fields precede anything the base adds, matching writeBasicDataTo.
    super.readBasicDataFrom(reader);
  }

  /** @inheritDoc */
  @Override
  public void writeBasicDataTo(@NotNull AcisWriter writer) throws AcisException {
    writer.writePosition(position);
    writer.writeVector(normal);
    writer.writeVector(majorAxis);
    writer.writeDouble(aspectRatio);
    super.writeBasicDataTo(writer);
  }

  /** @inheritDoc */
  @NotNull
  @Override
  public NamedPropertyList dumpProperties(int fileVersion) {
    NamedPropertyList result = super.dumpProperties(fileVersion);

    result.add("Position", position);
    result.add("Normal", normal);
    result.add("Major Axis", majorAxis);
    result.add("Aspect Ratio", aspectRatio);

    return result;
  }

  /**
   * Returns the tag of this element
   * @param fileVersion the file version
   * @return a tag, never null
   */
  @Override
  @NotNull
  public String getTag(int fileVersion) {
    return TAG_NAME;
  }

  /**
   * Returns the position of the elliptic arc. It is the point the major
   * and minor axes intersect.
   *
   * @return The curve position. This will not be {@code null}.
   */
  public IPoint3D getPosition() {
    return position;
  }

  /**
   * Gets the ellipse normal direction
   * @return the normal
   */
  public IVector3D getNormal() {
    return normal;
  }

  /**
   * Gets the major axis direction
   * @return the major axis (without unit conversion!)
   */
  public IVector3D getMajorAxis() {
    return majorAxis;
  }

  /**
   * Gets the aspect ratio (ratio of minor axis to major axis)
   * @return the aspect ratio
   */
  public double getAspectRatio() {
    return aspectRatio;
  }

  /** @inheritDoc */
  @Override
  public void addToApproximation(@NotNull AcisCurve<?> curve,
                                 @Nullable AcisCoedge coedge,
                                 @NotNull ApproximatedCurve representation,
                                 @NotNull Accuracy accuracy) {
    // Maps the unit circle in the XY plane onto this ellipse, so angles are measured on the unit
    // circle after the inverse mapping.
    final Transformation3D tc = getFromCanonicalTransformation();

    if (coedge == null) {
      return; // We need the coedge to get some parameters.
    }
    boolean reversed = coedge.isDirectionReversed();

    // Get start and end interval
    final AcisVertex startVertex = coedge.getStartVertex();
    final AcisVertex endVertex = coedge.getEndVertex();

    Interval il;
    // Get inverse transformation to canonic
    Transformation3D tc_inv = tc.getInverse();
    // A zero major axis or aspect ratio, or a normal parallel to the major axis, makes the mapping
    // singular; nothing is added then.
    if (tc_inv == null) {
      Debug.warn("Uninvertable transformation %0!", tc);
      return;
    }

    // Transform points...
    if (startVertex != endVertex) {
      final AcisPoint startPoint = startVertex.getPoint();
      final AcisPoint endPoint = endVertex.getPoint();

      IPoint3D canonicalStartLocation = startPoint.getTransformedLocation(tc_inv);
      IPoint3D canonicalEndLocation = endPoint.getTransformedLocation(tc_inv);

      double ci = Math.atan2(canonicalStartLocation.getY(), canonicalStartLocation.getX());
      double cj = Math.atan2(canonicalEndLocation.getY(), canonicalEndLocation.getX());

      il = new BasicInterval(ci, cj);
    } else {
      final AcisPoint startPoint = startVertex.getPoint();

      IPoint3D canonicalStartLocation = startPoint.getTransformedLocation(tc_inv);
      double ci = Math.atan2(canonicalStartLocation.getY(), canonicalStartLocation.getX());
      // A closed loop runs a full 2π in the coedge's direction, starting and ending at the same
      // point.
      double cj = reversed? ci - 2.0 * Math.PI : ci + 2.0 * Math.PI;
      il = new BasicInterval(ci, cj);
    }

    // calculation of the basic parameters of the arc
    int p = calculateSegmentNumber(majorAxis.length(), accuracy);

    // Get technical values from interval
    double phiFrom = il.getStart();
    double phiTo = il.getEnd();

    // Forces the sweep sign to match the direction; e.g. forward from 3 to -3 becomes 3 to 3.28,
    // the short way across ±π.
    if (reversed) {
      if (phiFrom < phiTo) {
        phiTo -= 2.0 * Math.PI;
      }
    } else {
      if (phiFrom > phiTo) {
        phiTo += 2.0 * Math.PI;
      }
    }
    // Negative when reversed, so points run backwards along the arc.
    double dPhi = (phiTo - phiFrom) / p;

    // Okay, calculate the arc
    Point3D canonicalCurvePoint = new Point3D();

    // Exact end locations are used instead of evaluated ones so neighbouring edges meet without
    // gaps from rounding.
    representation.addPoint(coedge.getStartLocation());

    // Only interior points k = 1..p-1 are computed; the ends were added from the coedge.
    for (int k = 1; k < p; k++) {
      double pt = k * dPhi + phiFrom;

      // arc coordinates in canonical system
      canonicalCurvePoint.setFrom(Math.cos(pt), Math.sin(pt), 0.0);

      // Transform the point to model space
      tc.transform(canonicalCurvePoint);

      representation.addPoint(canonicalCurvePoint);
    }  // for k

    representation.addPoint(coedge.getEndLocation());
  }

  /** @inheritDoc */
  @Override
  @Nullable
  public NurbsCurve<?, ?, ?, IPoint3D, IVector3D> toNurbsCurve3D(@Nullable AcisEdge curveSegmentEdge, boolean reversed) {
    final Interval range;
    if (curveSegmentEdge != null) {
      // XOR combines both reversals: reversing a reversed edge yields the forward curve.
      reversed ^= curveSegmentEdge.isReversed();
      final Interval edgeInterval = curveSegmentEdge.getInterval();
      // The edge interval is preferred; the vertex estimate below is a fallback for missing or
      // unbounded intervals.
      if (edgeInterval.isValid() && !edgeInterval.isUnbound()) {
        // Use the edge interval
        range = edgeInterval;
      } else {
        // Try to estimate the range
        final Transformation3D tc_inv = getFromCanonicalTransformation().getInverse();
        // Only checked with assertions enabled; a singular mapping otherwise fails later on the
        // null.
        assert tc_inv != null;

        final AcisVertex startVertex = curveSegmentEdge.getStartVertex();
        final AcisVertex endVertex = curveSegmentEdge.getEndVertex();

        final AcisPoint startPoint = startVertex.getPoint();
        final AcisPoint endPoint = endVertex.getPoint();

        IPoint3D canonicalStartLocation = startPoint.getTransformedLocation(tc_inv);
        IPoint3D canonicalEndLocation = endPoint.getTransformedLocation(tc_inv);

        double ci = Math.atan2(canonicalStartLocation.getY(), canonicalStartLocation.getX());
        double cj = Math.atan2(canonicalEndLocation.getY(), canonicalEndLocation.getX());

        // Sanitize values
        if (cj <= ci) {
          cj += 2 * Math.PI;
        }

        range = new BasicInterval(ci, cj);
      }
    } else {
      // Unlimited
      range = Interval.UNBOUND;
    }

    return toNurbsCurve3D(range, reversed);
  }

  /**
   * {@inheritDoc}
   * Delegates to {@link #toNurbsCurve3D(Interval, boolean)}.
   */
  @Nullable
  @Override
  public ParametricCurve<?, ?, ?, IPoint3D, IVector3D> toParamCurve3D(@NotNull Interval range, boolean reversed) {
    return toNurbsCurve3D(range, reversed);
  }

  /**
   * Calculates the circle arc parameter for the given 3D point, that is projecting the 3D point onto
   * the ellipse.
   *
   * @param point3D a point in 3D
   * @return the angular parameter pointing into the direction of the given 3D point, in [0, 2π)
   */
  public double project(@NotNull IPoint3D point3D) {
    IPoint3D p = getToCanonicalTransformation().mult(point3D);
    double angle = Math.atan2(p.getY(), p.getX());
    if (angle < 0.0) {
      angle += Math.PI * 2.0;
    }
    return angle;
  }

  /** @inheritDoc */
  @NotNull
  @Override
  public ExtendedInterval getBasicInterval() {
    Interval aInterval = getInterval();
    return new BasicExtendedInterval(aInterval.isValid() ? aInterval : INTERVAL_360, Math.PI * 2.0);
  }

  /**
   * Calculates the point of the given angular parameter.
   * @param t the parameter
   * @return the point on the ellipse
   */
  @NotNull
  public IPoint3D calcPoint(double t) {
    return getFromCanonicalTransformation().mult(new ImmutablePoint2D(Math.cos(t), Math.sin(t)));
  }

  /**
   * Gets bounds enclosing the ellipse, quickly calculated from the transformed unit circle.
   * @return the bounds
   */
  @NotNull
  public Bounds3D getFastBounds() {
    final BoundingCircle2D circle = new BoundingCircle2D(IPoint2D.ZERO, 1);
    return TrafoUtil.createTransformedBounds(getFromCanonicalTransformation(), circle.asBounds3D());
  }

  /** @inheritDoc */
  @Nullable
  @Override
  public NurbsCurve<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> toNurbsCurve3D(@NotNull Interval range, boolean reversed) {
    double majorAxisLength = majorAxis.length();
    IVector3D ma = majorAxis.getNormalized();
    // Minor axis vector: perpendicular to both normal and major axis, scaled to major length times
    // the aspect ratio.
    IVector3D mi = normal.getNormalized().cross(ma).mult(majorAxisLength * aspectRatio);
    // Clips the requested range against the stored curve interval, taking the 2π period into
    // account.
    Interval extent = range.periodicIntersect(getInterval(), Angle.PERIOD_RADIANS);
    if (!extent.isValid()) {
      // Arc is collapsing to a point
      return null;
    }
    if (extent.isUnbound()) {
      // An unbounded result becomes one full turn.
      extent = new BasicInterval(0.0, 2.0 * Math.PI);
    }

    final Angle startAngle;
    final Angle sweepAngle;

    if (reversed) {
      // Reversed arcs start at the end angle and sweep backwards by the same extent.
      startAngle = Angle.radians(extent.getEnd());
      sweepAngle = Angle.radians(-extent.getExtent());
    } else {
      startAngle = Angle.radians(extent.getStart());
      sweepAngle = Angle.radians(extent.getExtent());
    }

    // Ellipse
    final ConcreteNurbsCurve nurbsEllipse = NurbsCurve.createEllipticalArc3D(
        position,
        majorAxis,    // the original (unnormalized) major axis
        mi,           // required to be perpendicular to majorAxis
        startAngle, sweepAngle);

    // Fix the knot vector
    return new ConcreteNurbsCurve<>(nurbsEllipse.getKnotVector().withRange(extent), nurbsEllipse.getControlPolygon());
  }

  /**
   * Gets the recommended number of segments to make a nice approximation for this curve.
   * @param maxRadius the maximum radius of this canonical curve
   * @param accuracy the accuracy to use
   * @return the segment number. It will be a multiple of 4.
   */
  public static int calculateSegmentNumber(double maxRadius, Accuracy accuracy) {
    return calculateSegmentNumber(maxRadius, accuracy, DEFAULT_MINIMAL_SEGMENTS);
  }

  /**
   * Gets the recommended number of segments to make a nice approximation for this curve.
   * @param maxRadius the maximum radius of this canonical curve
   * @param accuracy the accuracy to use
   * @param minimalSegments a minimum number of segments
   * @return the segment number. It will be a multiple of 4.
   */
  public static int calculateSegmentNumber(double maxRadius, Accuracy accuracy, int minimalSegments) {
    double fi1 = Math.PI;        // rad, half full circle

    // acos((r-ε)/r) is half the angle whose chord deviates by ε; π divided by it yields the
    // segment count. E.g. r=1, ε=0.01 gives acos(0.99)≈0.1415, π/0.1415→23, plus 3 is 26, rounded
    // down to 24.
    int p = Math.max((int) Math.ceil(fi1 / Math.acos((maxRadius - accuracy.getEpsilon(maxRadius)) / maxRadius)), minimalSegments) + 3;
    // Integer division truncates, so together with the +3 this rounds to the nearest multiple of 4
    // at or above the raw count minus 1.
    p = (p / 4) * 4; // round to a multiple of 4

    return p;
  }

  /**
   * Gets a transformation from the canonic ellipse to this ellipse
   * @return the transformation to use for transforming points. Never null.
   */
  @NotNull
  public Transformation3D getFromCanonicalTransformation() {
    Vector3D xDirection = new Vector3D(getMajorAxis());

    // x axis
    final double majorLen = xDirection.length();
    // Unit x axis along the major axis; a zero-length major axis makes this divide by zero.
    xDirection.scale(1 / majorLen);

    // z axis
    Vector3D zDirection = new Vector3D(getNormal());
    zDirection.normalize();

    // y axis
    Vector3D yDirection = zDirection.cross(xDirection);
    yDirection.normalize();

    // The Transformation Matrix
    return TrafoUtil.createTranslation3D(position)
        .mult(new Matrix3X3(xDirection.x, yDirection.x, zDirection.x, xDirection.y, yDirection.y, zDirection.y, xDirection.z, yDirection.z, zDirection.z))
        .mult(TrafoUtil.createScaling3D(majorLen, getAspectRatio() * majorLen, 1.0));
  }

  /**
   * Gets a transformation from this ellipse to the canonic ellipse
   * @return the transformation to use for transforming points. Never null.
   */
  @NotNull
  public Transformation3D getToCanonicalTransformation() {
    Vector3D xDirection = new Vector3D(getMajorAxis());

    // x axis
    final double majorLen = xDirection.length();
    xDirection.scale(1 / majorLen);

    // z axis
    Vector3D zDirection = new Vector3D(getNormal());
    zDirection.normalize();

    // y axis
    Vector3D yDirection = zDirection.cross(xDirection);
    yDirection.normalize();

    // The inverse Transformation Matrix
    return TrafoUtil.createScaling3D(1.0 / majorLen, 1.0 / (aspectRatio * majorLen), 1.0)
        .mult(new Matrix3X3(xDirection.x, xDirection.y, xDirection.z, yDirection.x, yDirection.y, yDirection.z, zDirection.x, zDirection.y, zDirection.z))
        .mult(TrafoUtil.createInverseTranslation3D(position));
  }

  /** @inheritDoc */
  @Override
  public void translateDirect(double x, double y, double z) {
    position = position.plus(x, y, z);
  }

  /** @inheritDoc */
  @NotNull
  @Override
  public Collection<NamedReference<AcisPrimitive>> getContainedPrimitives() {
    return NO_CONTAINED_PRIMITIVES;
  }

  /** @inheritDoc */
  @NotNull
  @Override
  public Collection<NamedReference<AcisSubObject>> getReferencedSubPrimitives() {
    return NO_REFERENCED_SUB_PRIMITIVES;
  }
}
