/*
 * Reads and writes a cone record whose fields depend on the file version, and builds a ConeMapping
 * from the ellipse primitive's transform. tessellate hatches a 2D parameter boundary and maps each
 * hatch piece back to 3D edges through the given mapper. buildPath turns a coedge into a 2D clip
 * path, with a special ring of points when a closed coedge sits on the apex. The package-visible
 * fields scale and reflected are read directly by ConeMapping, so they must be set by readFrom
 * before getMapping is used.
 */
package unnamed;

import de.torrino.geom.ShapeHatcher;

import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A ConeSurface describes an elliptical cone surface in an ACIS model.
 *
 */
public class ConeSurface extends SurfaceGeometry {

  private static final Point2D ORIGIN = new Point();

  private EllipsePrimitive coneGeometry;

  private double halfAngle; // atan2(sin(half-angle), cos(half-angle))

  double scale;

  boolean reflected;

  @Override
  public String typeName(int version) {
    return "cone";
  }

  @Override
  public void readFrom(ObjectReader reader) throws SatException {
    coneGeometry = new EllipsePrimitive();
    coneGeometry.read(reader);
    // Java evaluates the arguments left to right, so the first double read is the sine and the
    // second the cosine, the same order writeTo uses.
    halfAngle = Math.atan2(reader.readDouble(), reader.readDouble());
    if (reader.getVersion() >= VERSION_4_0_B) {
      scale = reader.readDouble();
    } else {
      // Files older than VERSION_4_0_B carry no scale, so the length of the major axis is used
      // instead.
      scale = new Point32(coneGeometry.getMajorAxis()).length();
    }
    if (reader.getVersion() >= VERSION_1_3_D) {
      reflected = reader.readTagged(WireProperty.SENSE);
    } else {
      reflected = false;
    }
    // The superclass fields follow the cone fields in the record; writeTo keeps the same order.
    super.readFrom(reader);
  }

  @Override
  public void writeTo(SatWriter writer) {
    coneGeometry.write(writer);
    writer.writeDouble(Math.sin(halfAngle));
    writer.writeDouble(Math.cos(halfAngle));
    if (writer.getVersion() >= VERSION_4_0_B) {
      writer.writeDouble(scale);
    }
    if (writer.getVersion() >= VERSION_1_3_D) {
      writer.writeFlag(WireProperty.SENSE, reflected);
    }
    super.writeTo(writer);
  }

  @Override
  public PointMapper getMapping() {
    double sinAngle = Math.sin(halfAngle);
    double cosAngle = Math.cos(halfAngle);
    Transform3D localToWorld = coneGeometry.getTransform();
    // The world-to-local transform goes into the mapping's `surface` field used by toPoint2D, and
    // the local-to-world one into `inverseSurface` used by fromCoords.
    Transform3D worldToLocal = localToWorld.inverse();
    return new ConeMapping(this, worldToLocal, cosAngle, sinAngle, localToWorld);
  }

  @Override
  protected ParameterRange createRangeU() {
    return new SteppedRange(getRangeU());
  }

  @Override
  protected ParameterRange createRangeV() {
    return new SteppedRange(getRangeV(), 2 * Math.PI);
  }

  @Override
  protected void tessellate(Triangulation grid, Shape boundary, PointMapper map) {
    Rectangle2D boundRect = boundary.getBounds2D();
    // An empty boundary adds no edges to the grid.
    if (boundRect.isEmpty()) {
      return;
    }
    double circumference = 2 * Math.PI;
    double coneRadius = Point32.lengthOf(coneGeometry.getMajorAxis());
    int sectionCount = EllipsePrimitive.computeSegmentCount(coneRadius, grid.getContext());
    // vertical sections
    double vertStep = circumference / sectionCount;
    // Each array holds the hatch pieces that lie inside the boundary; every piece becomes one 3D
    // edge between its mapped endpoints.
    for (Line2D[] intervals : ShapeHatcher.createHatchLinesByAngle(boundary, ORIGIN, 0, vertStep, 1 << 20)) {
      for (Line2D edge : intervals) {
        Vector3 start = map.fromCoords(edge.getX1(), edge.getY1());
        Vector3 end = map.fromCoords(edge.getX2(), edge.getY2());
        grid.addPointEdge(new Point3(start), new Point3(end));
      }
    }
    // horizontal sections
    double horzStep = boundRect.getWidth() / 5; // five sections across the width
    // The second hatch set is anchored at the minimum corner of the bounds.
    Point2D translation = new Point2D.Double(boundRect.getMinX(), boundRect.getMinY());
    for (Line2D[] section : ShapeHatcher.createHatchLinesByAngle(boundary, translation, 0.5 * Math.PI, horzStep, 1 << 20)) {
      for (Line2D edge : section) {
        Vector3 previous = map.fromCoords(edge.getX1(), edge.getY1());
        double dy = edge.getY2() - edge.getY1();
        double dx = edge.getX2() - edge.getX1();
        // Change in x per unit of angle along the piece, used to interpolate x at each section
        // angle.
        double alpha = dx / dy;
        // Indices cover the section angles strictly between y1 and y2; with y1 0.3, y2 1.2 and
        // step 0.5, first is 1 and last is 3, so angles 0.5 and 1.0 are inserted. If y2 is below
        // y1 the loop does not run.
        int firstIndex = (int) Math.floor(edge.getY1() / vertStep) + 1;
        int lastIndex = (int) Math.ceil(edge.getY2() / vertStep);
        for (int index = firstIndex; index < lastIndex; index++) {
          double angle = index * vertStep;
          double coordinateX = edge.getX1() + alpha * (angle - edge.getY1());
          Vector3 next = map.fromCoords(coordinateX, angle);
          // Splitting the piece at each section angle makes its vertices meet the vertical
          // sections.
          grid.addPointEdge(new Point3(previous), new Point3(next));
          previous = next;
        }
        // The last segment always ends at the true end of the piece.
        Vector3 end = map.fromCoords(edge.getX2(), edge.getY2());
        grid.addPointEdge(new Point3(previous), new Point3(end));
      }
    }
  }

  @Override
  protected ClosableShape buildPath(Coedge wire) {
    Coords3D startPoint = wire.getStartPoint();
    Coords3D endPoint = wire.getEndPoint();
    ClosableShape clipPath = ClipUtils.createClosable(2);
    boolean endCoincide = startPoint.equals(endPoint);
    // A closed coedge on a cone with a nonzero half-angle is checked against the apex.
    if (endCoincide && halfAngle != 0) {
      Vector3 coneCenter = new Vector3(coneGeometry.getCenter());
      double coneRadius = Point32.lengthOf(coneGeometry.getMajorAxis());
      Point32 coneDirection = new Point32(coneGeometry.getNormal());
      coneDirection.normalizeInPlace();
      // Distance from the base centre to the apex along the axis; a radius of 2 and a half-angle
      // of 45 degrees give 2.
      double origin = coneRadius / Math.tan(halfAngle);
      Vector3 conePeak = coneCenter.translatedBack(coneDirection.scale4(origin));
      double peakDistance = conePeak.differenceTo(new Vector3(startPoint)).length();
      // Relative tolerance: a radius of 2 accepts points within 0.0002 of the apex.
      if (peakDistance < 0.0001 * coneRadius) {
        double directionDot = conePeak.differenceTo(coneCenter).dot(coneDirection);
        // Dividing by the cosine gives the same axial coordinate that ConeMapping.toPoint2D
        // computes from the local z.
        double closureStart = directionDot / Math.cos(halfAngle);
        // A reflected cone negates the axial coordinate and lists the same four points in reverse
        // order.
        if (reflected) {
          closureStart = -closureStart;
          clipPath.addCoordinates(closureStart, 2.0 * Math.PI);
          clipPath.addCoordinates(closureStart, 4.1887902047863905);
          clipPath.addCoordinates(closureStart, 2.0943951023931953);
          clipPath.addCoordinates(closureStart, 0);
        } else {
          clipPath.addCoordinates(closureStart, 0);
          clipPath.addCoordinates(closureStart, 2.0943951023931953);
          clipPath.addCoordinates(closureStart, 4.1887902047863905);
          clipPath.addCoordinates(closureStart, 2.0 * Math.PI);
        }
        return clipPath;
      }
    }
    // Otherwise the path is just the mapped start and end points.
    PointMapper converter = getMapping();
    clipPath.addPoint(converter.toPoint2D(startPoint));
    clipPath.addPoint(converter.toPoint2D(endPoint));
    return clipPath;
  }
}
