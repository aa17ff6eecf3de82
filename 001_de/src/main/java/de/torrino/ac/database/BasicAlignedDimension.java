/*
 * Adds the start point, end point and extension-line angle of an aligned dimension to the
 * dimension base. The values are read one group at a time and written after the base's groups,
 * under the AcDbAlignedDimension marker.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;

import unnamed.Angle;
import unnamed.CountingWriter;
import unnamed.Point2;

/**
 * The common aligned dimension entity implementation.
 */
public abstract class BasicAlignedDimension<T extends BasicAlignedDimension<T>> extends Dimension<T> {
  private Point2 startPoint = Point2.ORIGIN;
  private Point2 endPoint = Point2.ORIGIN;
  private Angle extLineAngle = Angle.RIGHT_ANGLE_DEGREES;

  public BasicAlignedDimension(Document document) {
    super(document);
  }

  @Override
  protected void copyFrom(DbObject<?> e, CopyContext k) {
    super.copyFrom(e, k);

    final BasicAlignedDimension z1 = (BasicAlignedDimension) e;

    // The points are copied, so the two dimensions hold separate point objects; the angle
    // reference is shared as is.
    this.startPoint = z1.startPoint.getCopy();
    this.endPoint = z1.endPoint.getCopy();
    this.extLineAngle = z1.extLineAngle;
  }

  /**
   * The setters store a copy, separate from the caller's point object.
   */
  public void setStartPoint(Point2 startPoint) { this.startPoint = startPoint.getCopy(); }

  public void setEndPoint(Point2 endPoint) { this.endPoint = endPoint.getCopy(); }

  public void setExtLineAngle(Angle extLineAngle) { this.extLineAngle = extLineAngle; }

  @Override
  public boolean onDouble(short code, double value, unnamed.ReadContext context) {
    switch (code) {
      // Each of the codes 13, 23 and 33 updates one coordinate of the start point through
      // Coords.withPoint3DCoordinate; codes 14, 24 and 34 do the same for the end point.
      case 13:
      case 23:
      case 33:
        startPoint = Coords.withPoint3DCoordinate(startPoint, code, value);
        return true;
      case 14:
      case 24:
      case 34:
        endPoint = Coords.withPoint3DCoordinate(endPoint, code, value);
        return true;
      case 52:
        extLineAngle = Angle.fromDegrees(value);
        return true;
      default:
        return super.onDouble(code, value, context);
    }
  }

  @Override
  public void visitTable(CountingWriter writer) {
    super.visitTable(writer);

    writeSubclassMarker(writer, "AcDbAlignedDimension");

    writer.writePoint(13, startPoint);
    writer.writePoint(14, endPoint);
    // The angle is written only when it differs from 90.0.
    writer.writeValueIfChanged(52, extLineAngle, 90.0);
  }


}
