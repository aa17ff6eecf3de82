/*
 * Models a POINT entity as a 3D position plus a rotation angle, read from group codes 10/20/30 and
 * 50 and written back under the same codes. The setters change state only when the new value
 * differs, and then fire a property change carrying the old and new values. The bounding box takes
 * the position and, when the thickness is nonzero, also the point raised along the upward
 * direction. Package-visible static shapes of unit size are built once when the class loads.
 */
package de.torrino.ac.database;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;

import de.torrino.autocad.Document;
import de.torrino.autocad.ReferenceLoadMode;
import unnamed.Angle;
import unnamed.CountingWriter;
import unnamed.PointData;
import unnamed.Coords3D;
import unnamed.BoundingBox;
import unnamed.Vector3;
import unnamed.Point2;
import unnamed.Point3;
import unnamed.EnumFlags;
import unnamed.ReadContext;
import unnamed.Transforms;
import unnamed.Transform3D;

/**
 * POINT entity.
 */
public class PointEntity extends AcadEntity<PointEntity>
{
  static final Shape EMPTY_LINE = new Line2D.Double(0,0, 0,0);
  static final Shape PLUS_MARK;
  static
  {
    // Two segments from -1 to 1, one along each axis, crossing at the origin.
    GeneralPath path = new GeneralPath();
    path.moveTo(0,-1); path.lineTo(0,1);
    path.moveTo(-1,0); path.lineTo(1,0);
    PLUS_MARK = path;
  }
  static final Shape CROSS_MARK;
  static
  {
    GeneralPath path = new GeneralPath();
    path.moveTo(-1,-1); path.lineTo(1,1);
    path.moveTo(-1,1); path.lineTo(1,-1);
    // The diagonals from (-1,-1) to (1,1) reach a distance of √2 from the center. Scaling by √0.5
    // moves the corners to about (±0.707, ±0.707), so each arm reaches distance 1, the same as the
    // plus shape.
    double halfsqrt2 = Math.sqrt(0.5);
    CROSS_MARK = path.createTransformedShape(AffineTransform.getScaleInstance(halfsqrt2, halfsqrt2));
  }
  /**
   * The tick runs from the origin up to 0.5, and the circle and square are centered on the origin
   * with diameter and side 1.
   */
  static final Shape TICK_LINE = new Line2D.Double(0,0, 0,0.5);
  static final Shape CIRCLE_MARK = new Ellipse2D.Double(-0.5,-0.5, 1,1);
  static final Shape SQUARE_MARK = new Rectangle2D.Double(-0.5,-0.5, 1,1);
  /**
   * The Vector3 is changed in place, and getPosition returns this same object, so callers can
   * change it without a property event.
   */
  private Vector3 position = new Vector3();
  private Angle direction = Angle.ZERO_RADIANS;

  public PointEntity(Document document)
  {
    super(document);
  }

  @Override
  protected void copyFrom(DbObject<?> other, CopyContext context)
  {
    super.copyFrom(other, context);
    PointEntity pointEntity = (PointEntity)other;
    // Copies the coordinates into this entity's own vector, so the two entities never share one
    // position object.
    this.position.set((PointData)pointEntity.position);
    this.direction = pointEntity.direction;
  }

  @Override
  protected PointEntity newCopy(Document document)
  {
    return new PointEntity(document);
  }

  @Override
  protected boolean isSupported(de.torrino.autocad.DrawingVersion definition)
  {
    // No need to register
    return false;
  }

  @Override
  public boolean onDouble(short code, double value, ReadContext context)
  {
    switch (code)
    {
      case 10:
      case 20:
      case 30:
        // Codes 10, 20 and 30 carry the x, y and z of the position.
        setCodeValue(position, code, value);
        return true;
      case 50:
        // The file stores the angle in degrees.
        direction = Angle.fromDegrees(value);
        return true;
      default:
        return super.onDouble(code, value, context);
    }
  }

  @Override
  public <S> void accept(EntityTypes<S> visitor, S obj)
  {
    visitor.visit(this, obj);
  }

  @Override
  public void render(EntityVisitor visitor)
  {
    visitor.visit(this);
  }

  public final Vector3 getPosition()
  {
    return position;
  }

  public Angle getDirection()
  {
    return this.direction;
  }

  @Override
  public String getObjectName()
  {
    return "AcDbPoint";
  }

  @Override
  public void visitTable(CountingWriter writer)
  {
    writeNamedEntity(writer, true);
    writer.writePoint3d(10, getPosition());
    // The direction is passed with 0.0 as its default value.
    writer.writeValueIfChanged(50, getDirection(), 0.0);
    writeUpwardDir(writer);
    writeExtras(writer);
  }

  @Override
  public void drawWithMode(BoundingBox box, Transform3D drawTransform, ReferenceLoadMode mode)
  {
    box.add(drawTransform.transform(position));
    double thickness = getThickness();
    if (thickness != 0)
    {
      // Example: position (1,2,0), thickness 5 and upward direction (0,0,1) also add (1,2,5) to
      // the box.
      box.add(drawTransform.transform(position.plus(getUpwardDir().multiply(thickness))));
    }
  }

  @Override
  public void collect(Collection<Node> nodes)
  {
    super.collect(nodes);
    nodes.add(ValueEntry.create("infPOINTpos", position, 10));
    nodes.add(ValueEntry.create("infPOINTrotation", direction, new int[]{50}));
  }

  @Override
  public EntityType getEntityType()
  {
    return EntityTypes.POINT;
  }

  @Override
  public String getTypeName()
  {
    return "POINT";
  }

  public void setPosition(Point2 newPoint)
  {
    if (!Transforms.equals3D(newPoint, this.position))
    {
      // The old value has to be copied first, because position is overwritten in place and would
      // otherwise equal the new value in the event.
      Point3 oldPoint = new Point3(this.position);
      // newPoint must also be a Coords3D, or this cast throws ClassCastException.
      this.position.set((Coords3D)newPoint);
      firePropertyChange("POINT.position", oldPoint, newPoint);
    }
  }

  public void setDirection(Angle newDirection)
  {
    if (!newDirection.equals(this.direction))
    {
      Angle oldDirection = this.direction;
      this.direction = newDirection;
      // A null newDirection fails at the equals call above, before anything is changed.
      firePropertyChange("POINT.flatDir", oldDirection, newDirection);
    }
  }


  @Override
  public Transform3D getDefaultTransform()
  {
    // Points use the identity as their default transform.
    return Transform3D.IDENTITY;
  }

  @Override
  public Severity getPersistence()
  {
    return Severity.Substantial;
  }

  @Override
  public EnumFlags<PrivacyLeakFlags> getPropertyKeys()
  {
    return getDefaultKeys();
  }
}
