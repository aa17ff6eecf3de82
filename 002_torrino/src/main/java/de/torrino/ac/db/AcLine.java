package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.measure.MeasureFlags;
import de.torrino.ac.measure.MeasurementInfo;
import de.torrino.ac.measure.MeasurementLineCurve;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.EnumBitMask;

import java.util.function.Consumer;

 /**
  * AutoCAD LINE entity.
  * <pre>
  * DXF:
  * AcDbEntity
  * AcDbLine
  * </pre>
  */
 public class AcLine extends AcEntity<AcLine> {

    /**
     * Entity type name
     */
    public static final String ENTITY_TYPE = "LINE";

    /**
     * Property name for start point
     */
    public static final String PROPERTY_START_POINT = "LINE.startPoint";
    /**
     * Property name for end point
     */
    public static final String PROPERTY_END_POINT = "LINE.endPoint";

    public static final String AUTOCAD_CLASS_NAME = "AcDbLine";

    /**
     * The field is final and is changed in place by the setters, translate and deepCopyFrom, so
     * getStartPoint hands out this same instance and callers see later changes through it.
     */
    @NotNull
    private final Point3D startPoint;
    @NotNull
    private final Point3D endPoint;

    /**
     * Constructor.
     * @param drawing the owning drawing
     */
    public AcLine(@NotNull final Drawing drawing) {
        super (drawing);
        startPoint = new Point3D();
        endPoint = new Point3D();
    }

    /**
     * Constructs a standard line.
     * @param drawing the owning drawing
     * @param start the line start point
     * @param end the line end point
     */
    public AcLine(@NotNull final Drawing drawing, @NotNull final IPoint3D start,
                  @NotNull final IPoint3D end) {
        this (drawing,
              start.getX(), start.getY(), start.getZ(),
              end.getX(), end.getY(), end.getZ());
    }

    /**
     * Constructs a standard line.
     * @param drawing the owning drawing
     * @param start the line start point
     * @param end the line end point
     */
    public AcLine(@NotNull final Drawing drawing, @NotNull final IPoint2D start,
                  @NotNull final IPoint2D end) {
        this (drawing,
              start.getX(), start.getY(), end.getX(), end.getY());
    }

    /**
     * Constructs a standard line.
     * @param drawing the owning drawing
     * @param x1 the X coordinate of the line start point
     * @param y1 the Y coordinate of the line start point
     * @param z1 the Z coordinate of the line start point
     * @param x2 the X coordinate of the line end point
     * @param y2 the Y coordinate of the line end point
     * @param z2 the Z coordinate of the line end point
     */
    public AcLine(@NotNull final Drawing drawing,
                  final double x1, final double y1, final double z1,
                  final double x2, final double y2, final double z2) {
        super (drawing);
        startPoint = new Point3D(x1, y1, z1);
        endPoint = new Point3D(x2, y2, z2);
    }

    /**
     * Constructs a standard line, for planar objects.
     * @param drawing the owning drawing
     * @param x1 the X coordinate of the line start point
     * @param y1 the Y coordinate of the line start point
     * @param x2 the X coordinate of the line end point
     * @param y2 the Y coordinate of the line end point
     */
    public AcLine(@NotNull final Drawing drawing,
                  final double x1, final double y1,
                  final double x2, final double y2) {
        this (drawing, x1, y1, 0.0, x2, y2, 0.0);
    }

    /** {@inheritDoc} */
    @Override
    protected void deepCopyFrom(@NotNull final AcHandledObject<?> source, @NotNull final CloneContext context) {
        super.deepCopyFrom(source, context);
        final AcLine sourceObj = (AcLine) source;
        startPoint.setFrom(sourceObj.startPoint);
        endPoint.setFrom(sourceObj.endPoint);
    }

    /** {@inheritDoc} */
    @NotNull
    @Override
    protected AcLine create(@NotNull Drawing drawing) {
        return new AcLine(drawing);
    }

    /** {@inheritDoc} */
    @Override
    protected boolean needsClassRegister(@NotNull AcVersion targetVersion) {
        return false;
    }

    /**
     * DXF group codes 10, 20 and 30 carry the X, Y and Z of the start point, and 11, 21 and 31
     * those of the end point. setCoordinate is given the code so it can tell the axis. Returning
     * true marks the group as consumed, and all other codes go to the superclass.
     */
    @Override
    public boolean setGroup(final short groupCode, final double value, final @NotNull DxfReadState state) {
        switch (groupCode) {
            case 10:
            case 20:
            case 30:
                setCoordinate(startPoint, groupCode, value);
                return true;

            case 11:
            case 21:
            case 31:
                setCoordinate(endPoint, groupCode, value);
                return true;

            default:
                return super.setGroup(groupCode, value, state);
        }
    }

    @Override
    public <T> void convert(@NotNull AcConverter<T> converter, T context) {
        converter.convert(this, context);
    }

    @Override
    public void accept(final @NotNull AcEntityVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Returns the line's start point.
     * @return the start point
     */
    @NotNull
    public final IPoint3D getStartPoint() {
        return startPoint;
    }

    /**
     * Returns the line's end point.
     * @return the end point
     */
    @NotNull
    public final IPoint3D getEndPoint() {
        return endPoint;
    }

    /**
     * Sets the line's start point.
     * @param newStartPoint the new start point
     */
    public void setStartPoint(@NotNull final IPoint3D newStartPoint) {
        setStartPoint(newStartPoint.getX(), newStartPoint.getY(), newStartPoint.getZ());
    }

    /**
     * Sets the line's start point.
     * @param x the new x coordinate
     * @param y the new y coordinate
     */
    public void setStartPoint(final double x, final double y) {
        setStartPoint(x, y, 0.0);
    }

    /**
     * Sets the line's start point.
     * @param x the new x coordinate
     * @param y the new y coordinate
     * @param z the new z coordinate
     */
    public void setStartPoint(final double x, final double y, final double z) {
        // The change event fires only when a coordinate really differs. Because != is used, a NaN
        // coordinate never compares equal, so setting NaN fires every time.
        if (x != startPoint.x || y != startPoint.y || z != startPoint.z) {
            // The old value has to be copied before setFrom runs. startPoint is mutated in place,
            // so without the copy the event would carry the new point as both old and new value.
            final ImmutablePoint3D prev = new ImmutablePoint3D(startPoint);
            startPoint.setFrom(x, y, z);
            firePropertyChange(PROPERTY_START_POINT, prev, startPoint);
        }
    }

    /**
     * Sets the line's end point.
     * @param newEndPoint the new end point
     */
    public void setEndPoint(@NotNull final IPoint3D newEndPoint) {
        setEndPoint(newEndPoint.getX(), newEndPoint.getY(), newEndPoint.getZ());
    }

    /**
     * Sets the line's end point.
     * @param x the new x coordinate
     * @param y the new y coordinate
     */
    public void setEndPoint(final double x, final double y) {
        setEndPoint(x, y, 0.0);
    }

    /**
     * Sets the line's end point.
     * @param x the new x coordinate
     * @param y the new y coordinate
     * @param z the new z coordinate
     */
    public void setEndPoint(final double x, final double y, final double z) {
        if (x != endPoint.x || y != endPoint.y || z != endPoint.z) {
            // The end point is snapshotted before mutation for the same reason as in
            // setStartPoint.
            final ImmutablePoint3D prev = new ImmutablePoint3D(endPoint);
            endPoint.setFrom(x, y, z);
            firePropertyChange(PROPERTY_END_POINT, prev, endPoint);
        }
    }

    @Nullable
    @Override
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    @Override
    public void write(@NotNull final ExtendedDxfWriter out) throws AcException {
        writePreamble(out, true);
        // The points are written under codes 10 and 11, the same codes setGroup reads them from,
        // so a written line reads back unchanged.
        out.write(10, getStartPoint());
        out.write(11, getEndPoint());
        writeUpward(out);
        writeEEDAndUnknownEmbeddedObjects(out);
    }

    /**
     * Both end points are added after transformation by matrix. A non-zero thickness extrudes the
     * line, so the shifted copies must be included as well.
     */
    @Override
    public void addBounds(@NotNull final VariableBounds3D target, @NotNull final Transformation3D matrix,
                          @NotNull RayBoundsHandling rayBoundsHandling, boolean correctedThickBounds) {
        target.add(matrix.mult(startPoint));
        target.add(matrix.mult(endPoint));

        double thickness = getThickness();
        if (thickness != 0.0) {
            // The offset is the upward direction scaled by the thickness. For example, start
            // (0,0,0), upward (0,0,1) and thickness 5 also add (0,0,5), and a negative thickness
            // shifts the points the other way.
            IVector3D delta = getUpwardDirection().mult(thickness);
            target.add(matrix.mult(startPoint.plus(delta)));
            target.add(matrix.mult(endPoint.plus(delta)));
        }
    }

    /**
     * Collects the properties of this line, including its start and end point.
     *
     * @param propertyConsumer consumer of the properties
     */
    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> propertyConsumer) {
        super.collectProperties(propertyConsumer);
        // The property entries use group codes 10 and 11, matching the DXF codes of the two
        // points.
        propertyConsumer.accept(ObjectPropertyInfo.get("infLINEpoint1", startPoint, 10));
        propertyConsumer.accept(ObjectPropertyInfo.get("infLINEpoint2", endPoint, 11));
    }

    /** {@inheritDoc} */
    @Override
    public AcConverter.EntityTypeEnum getEntityTypeEnum() {
        return AcConverter.ENTITY_TYPE_LINE;
    }

    /**
     * Returns the line represented as its equivalent protoline.
     * @return the protoline
     */
    @NotNull
    public ProtoLine3D toProtoLine() {
        // The protoline takes the line's upward direction, and its vertices are added in
        // start-to-end order.
        ProtoLine3D line = new ProtoLine3D(2, getUpwardDirection());
        line.addVertex(getStartPoint());
        line.addVertex(getEndPoint());
        return line;
    }


    /** {@inheritDoc} */
    @NotNull
    @Override
    public String getEntityType() {
        return ENTITY_TYPE;
    }

    /** {@inheritDoc} */
    @NotNull
    @Override
    public Transformation3D getBasicInsertionTransformation() {
        // The line has no insertion transformation of its own; its points are used as stored.
        return Transformation3D.IDENTITY;
    }

    /** {@inheritDoc} */
    @Override
    public void translate(double dx, double dy, double dz) throws AcException {
        // Both points are moved in place by the same offset, so the length and direction of the
        // line stay the same.
        startPoint.add(dx, dy, dz);
        endPoint.add(dx, dy, dz);
    }

    @Override
    public MeasurementInfo getMeasurementInfo(@NotNull EnumBitMask<MeasureFlags> measureFlags) {
        MeasurementInfo mi = new MeasurementInfo(measureFlags);

        if (mi.isFlagSet(MeasureFlags.Curve)) {
            mi.addMeasurementCurve(new MeasurementLineCurve(MeasureFlags.Curve, startPoint, endPoint));
        }
        if (mi.isFlagSet(MeasureFlags.PointCurveEnd)) {
            mi.addMeasurementPoints(
                    EnumBitMask.combine(MeasureFlags.PointOnCurve, MeasureFlags.PointCurveEnd),
                    startPoint, endPoint);
        }
        if (mi.isFlagSet(MeasureFlags.PointLineCenter)) {
            mi.addMeasurementPoint(
                    EnumBitMask.combine(MeasureFlags.PointOnCurve, MeasureFlags.PointLineCenter),
                    ImmutablePoint3D.getMiddlePoint(startPoint, endPoint));
        }

        // Extrusion parts are produced only when thickness is non-zero. A zero thickness would
        // make the extruded copy coincide with the line itself.
        if (mi.isFlagSet(MeasureFlags.MASK_EXTRUSION) && getThickness() != 0.0) {
            IVector3D delta = getUpwardDirection().mult(getThickness());
            IPoint3D startExtruded = startPoint.plus(delta);
            IPoint3D endExtruded = endPoint.plus(delta);
            if (mi.isFlagSet(MeasureFlags.OnExtrusion)) {
                mi.addMeasurementCurve(new MeasurementLineCurve(MeasureFlags.OnExtrusion, startExtruded, endExtruded));
            }
            // ExtrusionLine adds two segments, each joining an end point to its extruded copy.
            if (mi.isFlagSet(MeasureFlags.ExtrusionLine)) {
                mi.addMeasurementCurve(new MeasurementLineCurve(MeasureFlags.ExtrusionLine, startPoint, startExtruded));
                mi.addMeasurementCurve(new MeasurementLineCurve(MeasureFlags.ExtrusionLine, endPoint, endExtruded));
            }
            // Points on the extruded copy are added only when OnExtrusion is set together with
            // PointCurveEnd or PointLineCenter.
            if (mi.isFlagSet(MeasureFlags.OnExtrusion)) {
                if (mi.isFlagSet(MeasureFlags.PointCurveEnd)) {
                    mi.addMeasurementPoints(
                            EnumBitMask.combine(MeasureFlags.OnExtrusion, MeasureFlags.PointCurveEnd),
                            startExtruded, endExtruded);
                }
                if (mi.isFlagSet(MeasureFlags.PointLineCenter)) {
                    mi.addMeasurementPoint(
                            EnumBitMask.combine(MeasureFlags.OnExtrusion, MeasureFlags.PointLineCenter),
                            ImmutablePoint3D.getMiddlePoint(startExtruded, endExtruded));
                }
            }
        }
        return mi;
    }

    /** {@inheritDoc} */
    @NotNull
    @Override
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Substantial;
    }

    /** {@inheritDoc} */
    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        return getBasicPrivacyLeakFlagsDwg();
    }

    /** {@inheritDoc} */
    @Override
    public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return getBasicPrivacyLeakFlagsDxf();
    }
}
