/*
 * Reads and writes a cone surface record as a base ellipse, an angle stored as its sine and
 * cosine, and, for newer file format versions, a U scale and a reversed-U flag. The mapper from
 * getPointParamMapper converts between 3D points and (u, v) parameters through the ellipse's
 * canonical transformation, where v is the angle around the axis and u follows the height along
 * the ellipse normal. addIsoLines and getParameterPolygon use that mapper to build wireframes and
 * trimming polygons. toNurbsSurface builds a ruled NURBS surface between two copies of the base
 * ellipse curve, each scaled by calculateTopTrafo.
 */
package de.torrino.acis.entities.primitives.surfaces;

import de.torrino.ac.db.AcColor;
import de.torrino.acis.AcisBooleanEnum;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.IndexedWireframeCollection;
import de.torrino.acis.PointParamMapper;
import de.torrino.acis.entities.AcisCoedge;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.acis.entities.primitives.curves.AcisEllipsePrimitive;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Primitives;
import de.torrino.geom.Angle;
import de.torrino.geom.BasicExtendedInterval;
import de.torrino.geom.ExtendedInterval;
import de.torrino.geom.GeometryTool;
import de.torrino.geom.Interval;
import de.torrino.geom.PolylineShape;
import de.torrino.geom.ShapeHatcher;
import de.torrino.geom.nurbs.BasicNurbsCurve;
import de.torrino.geom.nurbs.BasicNurbsSurface;
import de.torrino.geom.nurbs.ConcreteNurbsSurface;
import de.torrino.geom.nurbs.ControlMesh;
import de.torrino.geom.nurbs.KnotVector;
import de.torrino.geom.nurbs.NurbsSurface;
import de.torrino.geom.nurbs.Singularity;
import de.torrino.trafo.Coordinates3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector3D;

import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

/**
 * A cone primitive defined by a base ellipse and a cone angle.
 * <p>
 * The U parameter runs along the normal of the base ellipse (scaled by {@link #getUScale()}),
 * the V parameter is the angle around the cone axis.
 */
public class AcisConePrimitive extends AcisSurfacePrimitive {

  /**
   * The tag name to use for cone primitives.
   */
  public static final String TAG_NAME = "cone";

  /**
   * Maximum number of iso-lines to create when scanning along the V axis.
   * Shape hatcher is used, but we don't want a runaway.
   */
  private static final int MAX_ISO_LINES = 1024 * 1024;

  /**
   * Zero reference point for the iso lines in V direction.
   */
  private static final Point2D NULL_POINT = new Point();

  /**
   * Owned base ellipse that all cone geometry derives from; getContainedPrimitives reports it and
   * translateDirect moves it.
   */
  private AcisEllipsePrimitive baseEllipse;
  /**
   * Cone angle; its tangent sets how fast the radius changes along u, and a zero angle makes the
   * cone a cylinder.
   */
  private Angle angle;

  /**
   * Length that u is divided by when scaling the radius; older files fall back to the major axis
   * length.
   */
  private double uScale;
  /**
   * When true, u is negated in both mapping directions and the parametric system becomes left
   * handed.
   */
  private boolean reverseU;

  // -----
  // AcisEntity Methods
  // -----

  @Override
  @NotNull
  public String getTag(int version) {
    return TAG_NAME;
  }

  @Override
  public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
    baseEllipse = new AcisEllipsePrimitive();
    baseEllipse.readDataFrom(reader);
    // Java evaluates arguments left to right, so the first double read is the sine and the second
    // the cosine, matching the order writeDataTo uses.
    this.angle = Angle.atan2(reader.readDouble(), reader.readDouble(), Angle.ZERO_RADIANS);
    if (reader.getFileFormatVersion() >= CONE_SCALING_VERSION) {
      this.uScale = reader.readDouble();
    } else {
      this.uScale = baseEllipse.getMajorAxis().length();
    }
    if (reader.getFileFormatVersion() >= SURFACE_VERSION) {
      this.reverseU = reader.readBool(AcisBooleanEnum.DIRECTION_REVERSED);
    } else {
      this.reverseU = false;
    }
    // Superclass data follows the cone fields, mirroring writeDataTo, so the two orders must
    // change together.
    super.readDataFrom(reader);
  }

  @Override
  public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
    baseEllipse.writeDataTo(writer);
    writer.writeDouble(angle.sin());
    writer.writeDouble(angle.cos());
    if (writer.getFileFormatVersion() >= CONE_SCALING_VERSION) {
      writer.writeDouble(uScale);
    }
    if (writer.getFileFormatVersion() >= SURFACE_VERSION) {
      writer.writeBool(AcisBooleanEnum.DIRECTION_REVERSED, reverseU);
    }
    super.writeDataTo(writer);
  }

  @NotNull
  @Override
  public NamedPropertyList dumpProperties(int version) {
    NamedPropertyList dump = super.dumpProperties(version);
    dump.add("Angle", angle);
    if (version >= CONE_SCALING_VERSION) {
      dump.add("U Scale", uScale);
    }
    if (version >= SURFACE_VERSION) {
      dump.add("U Direction Reversed?", reverseU);
    }
    return dump;
  }

  public AcisEllipsePrimitive getBaseEllipse() {
    return baseEllipse;
  }

  public Angle getAngle() {
    return angle;
  }

  public double getUScale() {
    return uScale;
  }

  public boolean isReverseU() {
    return reverseU;
  }

  // ----
  // AcisSurfacePrimitive Methods
  // ----

  private IPoint3D mapToNormal(@NotNull IPoint3D p) {
    Vector3D normal = new Vector3D(baseEllipse.getNormal()); // Don't share the vector instance!
    Point3D origin = new Point3D(baseEllipse.getPosition());
    // Projects p onto the axis line: the dot product of the offset with the normal is the distance
    // along it. For example, origin (0,0,0), normal (0,0,1) and p (3,4,5) give (0,0,5).
    return origin.plus(normal.mult(p.minus(origin).mult(normal)));
  }

  @Override
  public PointParamMapper getPointParamMapper() {
    final double sine = angle.sin();
    final double cosine = angle.cos();
    final Transformation3D fromCanonical = baseEllipse.getFromCanonicalTransformation();
    final Transformation3D toCanonical = fromCanonical.getInverse();
    // A non-invertible ellipse transformation yields no mapper, so callers must handle null.
    if (toCanonical == null) return null;
    return new PointParamMapper() {
      @Override
      public Point2D mapPoint(@NotNull Coordinates3D pt) {
        Point3D canonicalPt = new Point3D(pt);
        toCanonical.transform(canonicalPt);
        // In canonical space the base ellipse lies at z = 0. The polar angle gives v, and dividing
        // the height by the cosine undoes the u * cosine height used in mapParametricPoint.
        double angle = Math.atan2(canonicalPt.y, canonicalPt.x);
        double u = canonicalPt.z / cosine;
        if (reverseU) {
          u = -u;
        }
        return new Point2D.Double(u, angle);
      }

      @Override
      @NotNull
      public Point3D mapParametricPoint(double u, double v) {
        if (reverseU) {
          u = -u;
        }
        // The canonical radius grows linearly with u. For example, sine 0.5, uScale 2 and u 1 give
        // 1.25. At u = -uScale / sine it reaches zero.
        double scale = 1 + u / uScale * sine;
        Point3D p = new Point3D(scale * Math.cos(v), scale * Math.sin(v), u * cosine);
        fromCanonical.transform(p);
        return p;
      }

      @Override
      public boolean isRightHandedParametric() {
        // Negating u mirrors the parameter plane, so handedness follows reverseU.
        return !reverseU;
      }
    };
  }

  @Override
  protected ExtendedInterval getExtendedIntervalU() {
    return new BasicExtendedInterval(getIntervalU());
  }

  @Override
  protected ExtendedInterval getExtendedIntervalV() {
    // V is an angle, so it is periodic with a full turn
    return new BasicExtendedInterval(getIntervalV(), 2 * Math.PI);
  }

  @Override
  protected void addIsoLines(
          @NotNull IndexedWireframeCollection wireframe,
          @NotNull Shape clipShape,
          @NotNull PointParamMapper pointMapper,
          @NotNull AcColor color) {
    Rectangle2D bounds = clipShape.getBounds2D();
    // An empty clip shape produces no wires.
    if (!bounds.isEmpty()) {
      // Step in V direction follows the segmentation of the base ellipse
      double vStep = 2 * Math.PI
          / AcisEllipsePrimitive.calculateSegmentNumber(
          Vector3D.getLength(baseEllipse.getMajorAxis()),
          wireframe.getAccuracy());

      // Get the lines with constant V, clipped to the shape
      Iterable<Line2D[]> vLines = ShapeHatcher.createHatchLinesByAngle(
          clipShape,
          NULL_POINT,
          0.0,
          vStep,
          MAX_ISO_LINES
      );

      // Those lines now just have to be mapped to 3D

      for (Line2D[] line2Ds : vLines) {
        for (Line2D l2d : line2Ds) {
          // With v fixed, the canonical point is linear in u and the transformation is affine, so
          // each constant-V segment is straight in 3D and its two endpoints suffice.
          wireframe.addWire(
              pointMapper.mapParametricPoint(l2d.getX1(), l2d.getY1()),
              pointMapper.mapParametricPoint(l2d.getX2(), l2d.getY2()),
              color
          );
        }
      }

      // Now, also add some U lines, but ensure that the edges are perpendicular, so we need
      // to use a fixed start point on the left edge.

      Iterable<Line2D[]> uLines = ShapeHatcher.createHatchLinesByAngle(
          clipShape,
          new Point2D.Double(bounds.getMinX(), bounds.getMinY()),
          Math.PI / 2,
          bounds.getWidth() / 5, // five lines across the width
          MAX_ISO_LINES
      );

      // Constant-U lines are circles in 3D, so each one is split at every multiple of vStep
      // between its endpoints.
      for (Line2D[] lines : uLines) {
        for (Line2D line : lines) {
          Point3D a = pointMapper.mapParametricPoint(line.getX1(), line.getY1());
          double dY = line.getY2() - line.getY1();
          double dX = line.getX2() - line.getX1();
          // When dY is zero, firstV is never below lastV, so the infinite or NaN slope is never
          // used.
          double m = dX / dY;
          // For example, vStep 0.5, Y1 0.2 and Y2 1.3 give firstV 1 and lastV 3, so points are
          // added at 0.5 and 1.0 before the final piece to 1.3. If Y2 is not above Y1, only one
          // chord is drawn.
          int firstV = (int) Math.floor(line.getY1() / vStep) + 1;
          int lastV = (int) Math.ceil(line.getY2() / vStep);
          for (int v = firstV; v < lastV; v++) {
            double dV = v * vStep - line.getY1();
            Point3D b = pointMapper.mapParametricPoint(line.getX1() + m * dV, v * vStep);
            wireframe.addWire(a, b, color);
            a = b;
          }
          wireframe.addWire(a, pointMapper.mapParametricPoint(line.getX2(), line.getY2()), color);
        }
      }
    }
  }

  @Override
  protected PolylineShape getParameterPolygon(@NotNull AcisCoedge coedge) {
    IPoint3D start = coedge.getStartVertex().getPoint().getLocation();
    IPoint3D end = coedge.getEndVertex().getPoint().getLocation();

    PolylineShape shape = de.torrino.geom.GeometryTool.createPolyline(2);

    // A closed coedge at the cone apex => return the corners of the full V range
    IPoint3D center = baseEllipse.getPosition();
    double radius = baseEllipse.getMajorAxis().length();
    IVector3D perp = baseEllipse.getNormal().getNormalized();
    // The apex lies against the normal, at radius / tan from the center, where the linearly
    // shrinking radius reaches zero.
    IPoint3D coneApex = center.minus(perp.mult(radius / angle.tan()));

    // Endpoints are mapped directly unless the coedge is closed at the apex of a true cone. The
    // apex test allows a tolerance of 1e-4 times the radius.
    if (!start.equals(end) || angle.radians() == 0 || coneApex.minus(start).length() >= 1e-4 * radius) {
      PointParamMapper pointMapper = getPointParamMapper();
      shape.addVertex(pointMapper.mapPoint(start));
      shape.addVertex(pointMapper.mapPoint(end));
    } else {
      // The apex height along the normal is divided by the cosine, as in mapPoint. For example,
      // radius 1 at 45 degrees gives an apex at -1 and u of about -1.414. Under reverseU the
      // stored -u maps back to the apex because mapParametricPoint negates it.
      double u = coneApex.minus(center).mult(perp) / angle.cos();
      if (reverseU) {
        shape.addVertex(-u, 2 * Math.PI);
        shape.addVertex(-u, 4 * Math.PI / 3);
        shape.addVertex(-u, 2 * Math.PI / 3);
        shape.addVertex(-u, 0.0);
      } else {
        shape.addVertex(u, 0.0);
        shape.addVertex(u, 2 * Math.PI / 3);
        shape.addVertex(u, 4 * Math.PI / 3);
        shape.addVertex(u, 2 * Math.PI);
      }
    }
    return shape;
  }

  @Override
  @Nullable
  public NurbsSurface<?, ?, ?> toNurbsSurface(@NotNull Interval uInterval, @NotNull Interval vInterval) {
    // Create circle section curve
    if (uInterval.isUnbound()) {
      // Without a bounded U range, the surface is built over Interval.ZERO_ONE.
      uInterval = Interval.ZERO_ONE;
    }
    // Throws NullPointerException if the ellipse yields no curve for the V interval.
    BasicNurbsCurve base = Objects.requireNonNull(baseEllipse.toNurbsCurve3D(vInterval, angle.cos() >= 0)).toBasicNurbsCurve();
    double tanPhi = angle.tan();
    if (reverseU) {
      tanPhi = -tanPhi;
    }

    IPoint3D midPoint = baseEllipse.getPosition();
    IVector3D majorAxis = baseEllipse.getMajorAxis();
    IVector3D perp = baseEllipse.getNormal().getNormalized().mult(reverseU ? -uScale : uScale);

    // compute top and bottom curve
    BasicNurbsCurve bottomCurve = uInterval.getStart() == 0 ? base : base.transformed(calculateTopTrafo(uInterval.getStart()));
    BasicNurbsCurve topCurve = uInterval.getEnd() == 0 ? base : base.transformed(calculateTopTrafo(uInterval.getEnd()));

    ControlMesh controlMesh = ControlMesh.createFromPolygonsInV(
        base.getPointAccess(),
        bottomCurve.getControlPolygon(),
        topCurve.getControlPolygon()
    );
    // The U knot vector is degree 1 and clamped at both ends, so the surface is ruled linearly
    // between the bottom and top control polygons.
    BasicNurbsSurface nurbsSurface = new ConcreteNurbsSurface<>(
        controlMesh,
        new KnotVector(1, new double[]{uInterval.getStart(), uInterval.getStart(), uInterval.getEnd(), uInterval.getEnd()}),
        base.getKnotVector()
    );

    // The apex singularity lies where the radius becomes zero, at minus the major axis length
    // divided by tanPhi and the U scale along the scaled normal. Nearly zero tan values are
    // skipped, since a cylinder has no apex.
    if (Math.abs(tanPhi) >= 1e-8) {
      // Create singularity at the apex unless the cone degenerates to a cylinder
      double parameter = -majorAxis.length() / tanPhi / perp.length();
      nurbsSurface.addSingularity(new Singularity(
          Singularity.Type.UIntersection,
          midPoint.plus(perp.mult(parameter)),
          parameter,
          base.getParameterInterval()
      ));
    }
    // Reversed U flips the parameter handedness, so the surface normal is inverted to match.
    nurbsSurface.setNormalInversion(reverseU);
    return nurbsSurface;
  }

  @NotNull
  public IVector3D calculateDeltaPerp(double u) {
    // Offset along the unit normal with length |u| * uScale, pointing the other way when either u
    // is negative or reverseU is set.
    return baseEllipse.getNormal().getNormalized().mult(u * (reverseU ? -uScale : uScale));
  }

  @NotNull
  public Transformation3D calculateTopTrafo(double u) {
    double tanPhi = reverseU ? -angle.tan() : angle.tan();
    IPoint3D midPoint = baseEllipse.getPosition();
    IVector3D perp = calculateDeltaPerp(u);
    // The perp length is never negative, so the sign of u is applied to it, letting the radius
    // shrink for negative u.
    double scale = 1 + Math.signum(u) * perp.length() * tanPhi / baseEllipse.getMajorAxis().length();
    // Combines a translation of the center to the origin, a uniform scaling and a translation to
    // the shifted center. For example, u 0.5, uScale 2, tanPhi 0.5 and major axis length 2 give
    // scale 1.25.
    return
        Transformation3D.createTranslation(midPoint.plus(perp))
            .mult(Transformation3D.createScaling(scale))
            .mult(Transformation3D.createInverseTranslation(midPoint));
  }

  @Override
  public void translateDirect(double x, double y, double z) {
    // The cone stores no position apart from its base ellipse, so moving the ellipse moves the
    // whole surface.
    baseEllipse.translateDirect(x, y, z);
  }

  // ----
  // AcisEntity
  // ----

  @NotNull
  @Override
  public Collection<NamedReference<AcisPrimitive>> getContainedPrimitives() {
    return Collections.singleton(NamedReference.make("Base Ellipse", baseEllipse));
  }

  @NotNull
  @Override
  public Collection<NamedReference<AcisSubObject>> getReferencedSubPrimitives() {
    return NO_REFERENCED_SUB_PRIMITIVES;
  }

  // ----
  // Object
  // ----

  @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;

    if (!(o instanceof AcisConePrimitive)) return false;

    if (!super.equals(o)) return false;

    AcisConePrimitive that = (AcisConePrimitive) o;
    return Primitives.areEqual(that.uScale, uScale)
        && reverseU == that.reverseU
        && Objects.equals(baseEllipse, that.baseEllipse)
        && Objects.equals(angle, that.angle);
  }

  /**
   * Applies the same field checks as equals but delegates to the superclass surface comparison
   * instead of its equals.
   */
  @Override
  public boolean definesSameSurface(@NotNull AcisSurfacePrimitive o) {
    if (this == o) return true;

    if (!(o instanceof AcisConePrimitive)) return false;

    if (!super.definesSameSurface(o)) return false;

    AcisConePrimitive that = (AcisConePrimitive) o;
    return Primitives.areEqual(that.uScale, uScale)
        && reverseU == that.reverseU
        && Objects.equals(baseEllipse, that.baseEllipse)
        && Objects.equals(angle, that.angle);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), baseEllipse, angle, Primitives.boxed(uScale), reverseU);
  }
}
