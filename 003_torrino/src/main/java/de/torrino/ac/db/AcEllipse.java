package de.torrino.ac.db;

import de.torrino.ac.AcDbBridge;
import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Accuracy;
import de.torrino.geom.Angle;
import de.torrino.geom.AngleUnit;
import de.torrino.geom.VariableBounds3D;
import de.torrino.math.MathUtil;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.ImmutableVector3D;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector3D;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.util.function.Consumer;

/**
 * DXF ELLIPSE entity. The geometry is a center, a major axis vector relative to that center, a
 * minor/major ratio, and start and end parameters in radians. The defaults 0 and 2pi describe a
 * full ellipse.
 */
public class AcEllipse extends AcEntity<AcEllipse> {

  public static final String ENTITY_TYPE = "ELLIPSE";

  public static final String AUTOCAD_CLASS_NAME = "AcDbEllipse";

  public static final String PROPERTY_CENTER = "ELLIPSE.center";
  public static final String PROPERTY_AXIS_DIR = "ELLIPSE.axisDir";
  public static final String PROPERTY_ASPECT_RATIO = "ELLIPSE.aspectRatio";
  public static final String PROPERTY_START_ANGLE = "ELLIPSE.startAngle";
  public static final String PROPERTY_END_ANGLE = "ELLIPSE.endAngle";

  /**
   * 10/20/30: center point
   */
  private final Point3D center = new Point3D();

  /**
   * 11/21/31: endpoint of major axis, relative to the center
   */
  private final Vector3D axisDir = new Vector3D();

  /**
   * 40: ratio of minor axis to major axis
   */
  private double aspectRatio;

  /**
   * 41: start param. (this value is 0.0 for a full ellipse)
   */
  @NotNull
  private Angle startAngle = Angle.ZERO_RADIANS;

  /**
   * 42 end param. (this value is 2pi for a full ellipse)
   */
  @NotNull
  private Angle endAngle = Angle.FULL_CIRCLE_RADIANS;

  /**
   * Constructor.
   *
   * @param drawing the drawing
   */
  public AcEllipse(@NotNull Drawing drawing) {
    super(drawing);
  }

  /**
   * Deep-copies onto this instance from another instance.
   *
   * @param srcObject source object
   * @param context   context info
   */
  @Override
  protected void deepCopyFrom(@NotNull AcHandledObject<?> srcObject, @NotNull CloneContext context) {
    super.deepCopyFrom(srcObject, context);
    // Points and vectors are copied into this instance's own mutable objects via setFrom, so
    // source and copy never share them; the angles are assigned by reference.
    final AcEllipse src = (AcEllipse) srcObject;
    center.setFrom(src.center);
    axisDir.setFrom(src.axisDir);
    aspectRatio = src.aspectRatio;
    startAngle = src.startAngle;
    endAngle = src.endAngle;
  }

  /**
   * Creates an object of same class and returns it.
   *
   * @param drawing target drawing
   * @return the new object
   */
  @NotNull
  @Override
  protected AcEllipse create(@NotNull Drawing drawing) {
    return new AcEllipse(drawing);
  }

  /**
   * Determines whether to write "&lt;class_name&gt;_CLASS" entity to dwg when writing version R13 or above.
   * This is only used internally to finally determine whether any class has to be written. Class {@code AcEntity}
   * does only use it if {@link #getMainAutocadClassName()} does not return {@code null}.
   *
   * @param version the version to write to
   * @return {@code true} if "&lt;class_name&gt;_CLASS" entities with this class name need to be be written to the dwg
   */
  @Override
  protected boolean needsClassRegister(@NotNull AcVersion version) {
    return false;
  }

  /**
   * Sets a value from a dxf group.
   *
   * @param code      group code
   * @param value     group value
   * @param readState helper to read a DXF stream
   * @return true if value was "eaten", false if not
   */
  @Override
  public boolean setGroup(short code, double value, @NotNull DxfReadState readState) {
    switch (code) {
      case 10:
      case 20:
      case 30:
        // Groups 10/20/30 go through setCoordinate, while 11/21/31 are mapped to an axis index via
        // CoordHelper and written into the relative axis vector.
        setCoordinate(center, code, value);
        return true;

      case 11:
      case 21:
      case 31:
        axisDir.set(CoordHelper.coordinateForGroup(code), value);
        return true;

      case 40:
        aspectRatio = value;
        return true;

      case 41:
        startAngle = Angle.radians(value);
        return true;

      case 42:
        endAngle = Angle.radians(value);
        return true;

      default:
        return super.setGroup(code, value, readState);
    }
  }

  @Override
  public <S> void convert(@NotNull AcConverter<S> converter, S state) {
    converter.convert(this, state);
  }

  @Override
  public void accept(@NotNull AcEntityVisitor visitor) {
    visitor.visit(this);
  }

  @NotNull
  public IPoint3D getCenter() {
    return center;
  }

  public void setCenter(@NotNull IPoint3D theCenter) {
    if (!TrafoUtil.equals(theCenter, center)) {
      // Snapshot before setFrom because center is mutated in place; without the copy the event
      // would carry the new value as both old and new.
      final ImmutablePoint3D oldCenter = new ImmutablePoint3D(this.center);
      center.setFrom(theCenter);
      firePropertyChange(PROPERTY_CENTER, oldCenter, theCenter);
    }
  }

  /**
   * Returns not the direction but the vector to the end of the major axis.
   */
  @NotNull
  public IVector3D getAxisDir() {
    return axisDir;
  }

  public void setAxisDir(@NotNull IVector3D theAxisDir) {
    if (!TrafoUtil.equals(theAxisDir, axisDir)) {
      // Same snapshot reason as in setCenter: axisDir is mutated in place.
      final ImmutableVector3D oldAxisDir = new ImmutableVector3D(this.axisDir);
      axisDir.setFrom(theAxisDir);
      firePropertyChange(PROPERTY_AXIS_DIR, oldAxisDir, theAxisDir);
    }
  }

  public double getAspectRatio() {
    return aspectRatio;
  }

  public void setAspectRatio(double theAspectRatio) {
    // Exact double comparison, so any change however small fires an event; a NaN ratio never
    // equals itself and fires on every call.
    if (theAspectRatio != this.aspectRatio) {
      final double oldAspectRatio = this.aspectRatio;
      aspectRatio = theAspectRatio;
      firePropertyChange(PROPERTY_ASPECT_RATIO, oldAspectRatio, theAspectRatio);
    }
  }

  @NotNull
  public Angle getStartAngle() {
    return startAngle;
  }

  public double getStartAngle(@NotNull AngleUnit angleUnit) {
    return startAngle.getAngle(angleUnit);
  }

  public void setStartAngle(@NotNull Angle theStartAngle) {
    if (!theStartAngle.equals(startAngle)) {
      final Angle oldStartAngle = this.startAngle;
      startAngle = theStartAngle;
      firePropertyChange(PROPERTY_START_ANGLE, oldStartAngle, theStartAngle);
    }
  }

  @NotNull
  public Angle getEndAngle() {
    return endAngle;
  }

  public double getEndAngle(@NotNull AngleUnit angleUnit) {
    return endAngle.getAngle(angleUnit);
  }

  public void setEndAngle(@NotNull Angle theEndAngle) {
    if (!theEndAngle.equals(endAngle)) {
      final Angle oldEndAngle = this.endAngle;
      endAngle = theEndAngle;
      firePropertyChange(PROPERTY_END_ANGLE, oldEndAngle, theEndAngle);
    }
  }

  @Nullable
  @Override
  public String getMainAutocadClassName() {
    return AUTOCAD_CLASS_NAME;
  }

  @Override
  public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
 /*
 centerPoint		10 	20	30  	Center point
 majorAxisPoint		11 	21	31  	Endpoint of major axis, relative to the center
 axisRatio			40					Ratio of minor axis to major axis
 startParam			41					Start parameter (this value is 0.0 for a full ellipse)
 endParam			42					End parameter (this value is 2pi for a full ellipse)
  */
    if (getDrawing().isR13orNewer()) {
      // Group order here is center, axis vector, extrusude direction (210), ratio, start, end;
      // angles are always written in radians.
      writePreamble(writer, true);

      writer.write(10, this.getCenter());
      writer.write(11, this.getAxisDir());
      writer.write(210, this.getUpwardDirection());
      writer.writeFloat(40, this.getAspectRatio());
      writer.writeFloat(41, this.getStartAngle().radians());
      writer.writeFloat(42, this.getEndAngle().radians());
      writeEEDAndUnknownEmbeddedObjects(writer);
    } else {
      // For older drawings nothing is written at all, not even the preamble, so the ellipse is
      // absent from the output.
      Debug.warn("Cannot write ELLIPSE to pre-R13 drawing!");
    }
  }

  @Override
  public void addBounds(@NotNull VariableBounds3D dest, @NotNull Transformation3D ucsTransformation,
                        @NotNull RayBoundsHandling rayBoundsHandling, boolean catchEx) {
    // Bounds come from the polygon approximation, whose vertices lie on the curve, so extremes
    // falling between vertices may be slightly undercounted.
    final ProtoLine3D protoLine3D = toProtoLine(ProtoLine.DEFAULT_CIRCLE_SEGMENTS);
    protoLine3D.addContinuousBounds(dest, ucsTransformation);

    final double thickness = getThickness();
    if (thickness != 0.0) {
      // Fit the line extruded by the thickness
      final IVector3D addVector = getUpwardDirection().getNormalized().mult(thickness);
      final Transformation3D trafo = ucsTransformation.mult(TrafoUtil.createTranslation3D(addVector));
      protoLine3D.addFitStripBounds(dest, trafo);
    }
  }

  @Override
  public void collectProperties(@NotNull Consumer<PropertyInfo> consumer) {
    super.collectProperties(consumer);

    consumer.accept(ObjectPropertyInfo.get("infELLIPSEcenter", center, 10));
    consumer.accept(ObjectPropertyInfo.get("infELLIPSEaxis", axisDir, 11));
    consumer.accept(ObjectPropertyInfo.get("infELLIPSEaspectRatio", aspectRatio, 40));
    // Angles are reported in degrees although they are stored in radians.
    consumer.accept(ObjectPropertyInfo.get("infELLIPSEstartAngle", getStartAngle(AngleUnit.Degrees), 41));
    consumer.accept(ObjectPropertyInfo.get("infELLIPSEendAngle", getEndAngle(AngleUnit.Degrees), 42));
  }

  @Override
  public AcConverter.EntityTypeEnum getEntityTypeEnum() {
    return AcConverter.ENTITY_TYPE_ELLIPSE;
  }

  /**
   * Creates the proto-line with a given number of segments per full circle.
   *
   * @param segmentsPerFullCircle number of segments to use for a full circle
   * @return the new proto-line
   */
  @NotNull
  public ProtoLine3D toProtoLine(final int segmentsPerFullCircle) {
    // The polyline is built from start to end in the plane defined by the upward direction.
    final ProtoLine3D pl = new ProtoLine3D(getUpwardDirection());

    // Determine filling vertices
    final IPoint3D center = getCenter();
    final IVector3D axisDir = getAxisDir();
    // Minor axis vector, used for all the points
    final Vector3D perpendicularToAxis = new Vector3D(getUpwardDirection().cross(axisDir));
    perpendicularToAxis.normalize();
    perpendicularToAxis.scale(axisDir.length() * getAspectRatio());

    double start = getStartAngle().radians();
    double end = getEndAngle().radians();

    // shift into [0,2pi] range
    if (end <= start) {
      start = MathUtil.getNormalizedAngle(start);
      end = MathUtil.getNormalizedAngle(end);
      if (end < start) {
        end += AngleUnit.FULL_CIRCLE_RADIANS;
      }
    }
    // Now start <= end
    double angle = end - start;

    // Is this an open or a closed ellipse?
    boolean closedEllipse;
    // Sweeps of a full turn or more are clamped to exactly one full ellipse.
    if (angle >= AngleUnit.FULL_CIRCLE_RADIANS) {
      closedEllipse = true;
      angle = AngleUnit.FULL_CIRCLE_RADIANS;
    } else {
      closedEllipse = angle >= AngleUnit.FULL_CIRCLE_RADIANS;
    }

    // Obtain minimum number of segments (if we deal with a closed ellipse, this is the real number)
    int nrOfSegments = (int) Math.ceil(angle * segmentsPerFullCircle / AngleUnit.FULL_CIRCLE_RADIANS);
    if (nrOfSegments < 2) {
      nrOfSegments = 2;
    }

    // Angle per segment
    double fraction = angle / nrOfSegments;
    // A zero sweep (start equal to end modulo 2pi) is drawn as a full closed ellipse; the
    // assignment inside the expression also resets nrOfSegments.
    if (fraction == 0.0) {
      // range was reduced to zero
      fraction = AngleUnit.FULL_CIRCLE_RADIANS / (nrOfSegments = segmentsPerFullCircle);
      closedEllipse = true;
    }

    // Now run through the segments
    double current = start;
    // An open arc gets nrOfSegments+1 vertices including both end points; a closed ellipse gets
    // nrOfSegments, and close() supplies the last edge.
    for (int i = nrOfSegments - (closedEllipse ? 1 : 0); i >= 0; i--) {
      final double sa = Math.sin(current);
      final double ca = Math.cos(current);
      pl.addVertex(
              center.getX() + ca * axisDir.getX() + sa * perpendicularToAxis.x,
              center.getY() + ca * axisDir.getY() + sa * perpendicularToAxis.y,
              center.getZ() + ca * axisDir.getZ() + sa * perpendicularToAxis.z


      );
      current += fraction;
    }
    if (closedEllipse) {
      pl.close();
    }
    return pl;
  }

  /**
   * Creates a proto-line representation of this ellipse with
   * given accuracy wrt to its own co-ordinate system.
   *
   * @param accuracy requested accuracy
   * @return the new proto line
   */
  @NotNull
  public ProtoLine3D createProtoLine(@NotNull Accuracy accuracy) {
    // The larger of the two radii drives the estimate; a relative accuracy is turned into an
    // absolute one based on twice that radius.
    final double majorRadius = axisDir.length();
    double eps = (aspectRatio > 1.0)
            ? majorRadius * aspectRatio // use the larger radius for estimating accuracy
            : majorRadius;
    if (!accuracy.isAbsolute()) {
      accuracy = accuracy.asAbsolute(2.0 * eps);
    }
    // cosAlpha = 1 - epsilon/radius. Example: radius 10, epsilon 0.1 gives 0.99, alpha about
    // 0.1415, pi/alpha about 22.2, so 23 segments per circle.
    double cosAlpha = 1.0 - accuracy.getEpsilon() / Math.abs(eps);
    if (cosAlpha >= 1.0) {
      // No deviation allowed: use the maximum number of segments
      return toProtoLine(4096);
    }
    // An epsilon at least as large as the radius gives 12 segments, which is also the lower bound
    // below.
    if (cosAlpha <= 0.0) {
      // Return a minimalistic representation
      return toProtoLine(12);
    }
    final double alpha = Math.acos(cosAlpha);
    return toProtoLine(Math.max(12, (int) Math.ceil(Math.PI / alpha)));
  }

  @Override
  public boolean finishRead(@NotNull DxfReadState readState) {
    // Ellipses found in pre-R13 files are reported but still read normally.
    if (!readState.isVersionSameOrNewer(AcVersion.VERSION_ACAD_R13)) {
      AcDbBridge.BRIDGE.warnFutureEntity(this);
    }
    return super.finishRead(readState);
  }

  @NotNull
  @Override
  public String getEntityType() {
    return ENTITY_TYPE;
  }

  @NotNull
  @Override
  public Transformation3D getBasicInsertionTransformation() {
    // Coordinates are stored directly in the drawing system, so no basic insertion transformation
    // applies.
    return Transformation3D.IDENTITY;
  }

  @Override
  public void translate(double dx, double dy, double dz) throws AcException {
    // Only the center moves; the axis vector is relative and the ratio and angles have no
    // position.
    center.add(dx, dy, dz);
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
