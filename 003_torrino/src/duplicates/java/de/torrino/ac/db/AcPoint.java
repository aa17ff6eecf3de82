/*
 * Models a single point entity: a 3D position plus an angle, read from DXF groups 10/20/30 and 50
 * and written back under the same codes. Bounds and measurement data come from the position and,
 * when thickness is non-zero, also from the position lifted by the thickness along the upward
 * direction. The static getPointShape builds the 2D marker for a display mode and size: it takes
 * one base symbol from the low three mode bits and adds optional circle and square frames from
 * bits 32 and 64. setPosition and setFlatDir fire property-change events only when the value
 * differs.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.measure.MeasurementInfo;
import de.torrino.ac.measure.MeasurementLineCurve;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Angle;
import de.torrino.geom.GeneralShape;
import de.torrino.geom.GeometryTool;
import de.torrino.geom.VariableBounds3D;
import de.torrino.geom.Winding;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.EnumBitMask;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.function.Consumer;

/**
 * DXF entity "POINT".
 */
public class AcPoint extends AcEntity<AcPoint> {

  /**
   * A zero-length line at the origin. It is used for the dot symbol and whenever the size is zero.
   */
  static final Shape DOT = new Line2D.Double(0, 0, 0, 0);
  static final Shape PLUS;

  static {
    // A unit plus sign made of two strokes from -1 to 1, one on each axis; getPointShape scales it
    // by pdsize.
    GeneralPath shapePlus = new GeneralPath();
    shapePlus.moveTo(0, -1);
    shapePlus.lineTo(0, 1);
    shapePlus.moveTo(-1, 0);
    shapePlus.lineTo(1, 0);
    PLUS = shapePlus;
  }

  static final Shape CROSS;

  static {
    GeneralPath shapeCross = new GeneralPath();
    shapeCross.moveTo(-1, -1);
    shapeCross.lineTo(1, 1);
    shapeCross.moveTo(-1, 1);
    shapeCross.lineTo(1, -1);
    // Scaling the diagonal ends (±1,±1) by sqrt(0.5) ≈ 0.707 moves each end to distance 1 from the
    // centre, matching the arm length of the plus sign.
    final double sqrt = Math.sqrt(0.5);
    final AffineTransform at = AffineTransform.getScaleInstance(sqrt, sqrt);
    CROSS = shapeCross.createTransformedShape(at);
  }

  /**
   * A vertical stroke from the origin up to 0.5; after scaling it reaches pdsize/2.
   */
  static final Shape DASH = new Line2D.Double(0, 0, 0, 0.5);
  /**
   * Both frames span -0.5 to 0.5, so after scaling their width equals pdsize.
   */
  static final Shape CIRCLE = new Ellipse2D.Double(-0.5, -0.5, 1, 1);
  static final Shape SQUARE = new Rectangle2D.Double(-0.5, -0.5, 1, 1);

  /**
   * Values 0 to 4 name base symbols selected by the low three mode bits; getPointShape tests the
   * exact value 1 before anything else.
   */
  public static final short PDMODE_DOT = 0;
  public static final short PDMODE_EMPTY = 1;
  public static final short PDMODE_PLUS = 2;
  public static final short PDMODE_CROSS = 3;
  public static final short PDMODE_DASH = 4;

  /**
   * Draw a circle surrounding the point shape.
   */
  public static final short PDMODE_CIRCLE = 32;
  /**
   * Draw a square surrounding the point shape.
   */
  public static final short PDMODE_SQUARE = 64;

  public static final String ENTITY_TYPE = "POINT";
  public static final String AUTOCAD_CLASS_NAME = "AcDbPoint";

  public static final String PROPERTY_POSITION = "POINT.position";
  public static final String PROPERTY_FLAT_DIR = "POINT.flatDir";

  /**
   * Mutable and held by this entity; getPosition returns this same instance, so changes made
   * through it fire no PROPERTY_POSITION event.
   */
  private Point3D position = new Point3D();
  @NotNull
  private Angle flatDir = Angle.ZERO_DEGREES;


  /**
   * Creates a point. It has no data yet.
   *
   * @param drawing the owning drawing
   */
  public AcPoint(@NotNull Drawing drawing) {
    super(drawing);
  }

  /**
   * Creates a point.
   *
   * @param drawing the owning drawing
   * @param location    the insertion point
   */
  public AcPoint(@NotNull Drawing drawing, @NotNull IPoint3D location) {
    this(drawing);
    position.setFrom(location);
  }

  /**
   * Creates a point.
   *
   * @param drawing the owning drawing
   * @param x       the x coordinate of the insertion point
   * @param y       the y coordinate of the insertion point
   * @param z       the z coordinate of the insertion point
   */
  public AcPoint(@NotNull Drawing drawing, double x, double y, double z) {
    this(drawing);
    position.setFrom(x, y, z);
  }

  /**
   * Creates a point.
   *
   * @param drawing the owning drawing
   * @param x       the x coordinate of the insertion point
   * @param y       the y coordinate of the insertion point
   */
  public AcPoint(@NotNull Drawing drawing, double x, double y) {
    // The z coordinate defaults to 0.
    this(drawing, x, y, 0);
  }


  @Override
  protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext context) {
    super.deepCopyFrom(source, context);
    final AcPoint ps = (AcPoint) source;
    // The coordinates are set into this entity's own point instead of sharing the source's point,
    // while the Angle reference is assigned directly.
    position.setFrom(ps.position);
    flatDir = ps.flatDir;
  }

  @NotNull
  @Override
  protected AcPoint create(@NotNull Drawing dwg) {
    return new AcPoint(dwg);
  }

  @Override
  protected boolean needsClassRegister(@NotNull AcVersion version) {
    // A POINT never needs a class registration, whatever the version.
    return false;
  }

  @Override
  public boolean setGroup(short groupCode, double value, @NotNull DxfReadState readState) {
    switch (groupCode) {
      // Codes 10, 20 and 30 are handed to setCoordinate together with the position.
      case 10:
      case 20:
      case 30:
        setCoordinate(position, groupCode, value);
        return true;
      case 50:
        // DXF gives this angle in degrees.
        flatDir = Angle.degrees(value);
        return true;
      default:
        return super.setGroup(groupCode, value, readState);
    }
  }

  @Override
  public <S> void convert(@NotNull AcConverter<S> converter, S destination) {
    converter.convert(this, destination);
  }

  @Override
  public void accept(@NotNull AcEntityVisitor visitor) {
    visitor.visit(this);
  }

  public final Point3D getPosition() {
    return position;
  }

  @NotNull
  public Angle getXDirection() {
    return flatDir;
  }

  @Nullable
  @Override
  public String getMainAutocadClassName() {
    return AUTOCAD_CLASS_NAME;
  }

  @Override
  public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
    writePreamble(writer, true);
    writer.write(10, getPosition());
    writer.write(50, getXDirection(), 0.0);
    writeUpward(writer);
    writeEEDAndUnknownEmbeddedObjects(writer);
  }

  @Override
  public void addBounds(@NotNull final VariableBounds3D bounds, @NotNull final Transformation3D transformation, @NotNull final RayBoundsHandling rayBoundsMode, final boolean includeInvisibleEntities) {
    // The position is always added. With a thickness t other than 0, position + t·upward is added
    // too; for example, position (1,2,0), upward (0,0,1) and t = 5 also add (1,2,5). Both points
    // pass through transformation first.
    bounds.add(transformation.mult(position));
    final double thickness = getThickness();
    if (thickness != 0) {
      bounds.add(transformation.mult(position.plus(getUpwardDirection().mult(thickness))));
    }
  }

  @Override
  public void collectProperties(@NotNull Consumer<PropertyInfo> collector) {
    super.collectProperties(collector);
    collector.accept(ObjectPropertyInfo.get("infPOINTpos", position, 10));
    collector.accept(ObjectPropertyInfo.get("infPOINTrotation", flatDir, 50));
  }

  @Override
  public AcConverter.EntityTypeEnum getEntityTypeEnum() {
    return AcConverter.ENTITY_TYPE_POINT;
  }

  @NotNull
  @Override
  public String getEntityType() {
    return ENTITY_TYPE;
  }

  @Nullable
  public static Shape getPointShape(final int pdmode, final double pdsize) {
    // Only the exact value 1 is caught here. For example, 33 (1 plus 32) passes on and yields a
    // circle alone.
    if (pdmode == 1)
      return null;
    if (pdsize == 0.0)
      return DOT;

    boolean unknown = false;
    final GeneralShape shape = GeometryTool.createGeneralShape(Winding.EvenOdd);
    final AffineTransform tf = AffineTransform.getScaleInstance(pdsize, pdsize);
    // pdmode & 7 keeps the low three bits. For example, mode 34 selects 2 (plus), and its bit 32
    // later adds a circle; the values 1 and 5 to 7 reach default.
    switch (pdmode & 7) {
      case PDMODE_DOT:
        shape.append(DOT, false);
        break;
      case PDMODE_PLUS:
        shape.append(tf.createTransformedShape(PLUS), false);
        break;
      case PDMODE_CROSS:
        shape.append(tf.createTransformedShape(CROSS), false);
        break;
      case PDMODE_DASH:
        shape.append(tf.createTransformedShape(DASH), false);
        break;
      default:
        unknown = true;
        break;
    }

    // Either frame bit clears unknown. So mode 37 (5 plus 32) gives just a circle, and mode 97 (1
    // plus 32 plus 64) gives a circle and a square.
    if ((pdmode & PDMODE_CIRCLE) != 0) {
      unknown = false;
      shape.append(tf.createTransformedShape(CIRCLE), false);
    }
    if ((pdmode & PDMODE_SQUARE) != 0) {
      unknown = false;
      shape.append(tf.createTransformedShape(SQUARE), false);
    }

    if (! unknown) {
      shape.adjustSize();
      return shape;
    } else
      return null;
  }

  public void setPosition(@NotNull IPoint3D position) {
    // TrafoUtil.equals suppresses the event for an equal position. The old value is copied before
    // setFrom because the field is changed in place, not replaced.
    if (!TrafoUtil.equals(position, this.position)) {
      final ImmutablePoint3D oldPosition = new ImmutablePoint3D(this.position);
      this.position.setFrom(position);
      firePropertyChange(PROPERTY_POSITION, oldPosition, position);
    }
  }

  public void setFlatDir(@NotNull Angle flatDir) {
    if (!flatDir.equals(this.flatDir)) {
      final Angle oldFlatDir = this.flatDir;
      this.flatDir = flatDir;
      firePropertyChange(PROPERTY_FLAT_DIR, oldFlatDir, flatDir);
    }
  }

  public Transformation3D getInsertionTransformation() {
    // The result multiplies a translation to the position, the arbitrary-axis transform and a Z
    // rotation by the angle, in that order.
    return TrafoUtil.createTranslation3D(getPosition())
      .mult(getArbitraryAxisTransformationOrUnity()
        .mult(TrafoUtil.createZRotation3D(getXDirection())));
  }

  /**
   * Returns the transformation from local coordinates to world coordinates without applying the arbitrary
   * axis transformation.
   */
  @NotNull
  @Override
  public Transformation3D getBasicInsertionTransformation() {
    // Identity, so position and angle appear only in getInsertionTransformation.
    return Transformation3D.IDENTITY;
  }

  @Override
  public void translate(double dx, double dy, double dz) throws AcException {
    // Moves the position in place and fires no property-change event.
    position.add(dx, dy, dz);
  }

  @Override
  public MeasurementInfo getMeasurementInfo(int whatMask) {
    final MeasurementInfo mi = new MeasurementInfo(whatMask);
    // Flag 1 requests the position as a measurement point.
    if (mi.isFlagSet(1)) {
      mi.addMeasurementPoint(1, position);
    }
    final double thickness = getThickness();
    if (thickness != 0) {
      // 131080 combines the top point flag (8) and the curve flag (131072)
      if (mi.isFlagSet(131080)) {
        // The top point is position + thickness·upward, the same point addBounds uses.
        final IPoint3D tp = position.plus(getUpwardDirection().mult(getThickness()));
        mi.addMeasurementPoint(8, tp);
        // The line curve runs from the base point to the top point and is added only when flag
        // 131072 is set.
        if (mi.isFlagSet(131072)) {
          mi.addMeasurementCurve(new MeasurementLineCurve(131072, position, tp));
        }
      }
    }
    return mi;
  }

  @NotNull
  @Override
  public MissingSeverity getMissingSeverity() {
    return MissingSeverity.Substantial;
  }

  @NotNull
  @Override
  public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
    return getBasicPrivacyLeakFlagsDwg();
  }

  @NotNull
  @Override
  public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
    return getBasicPrivacyLeakFlagsDxf();
  }
}
