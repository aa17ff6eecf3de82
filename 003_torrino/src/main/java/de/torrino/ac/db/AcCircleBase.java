package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.measure.MeasureFlags;
import de.torrino.ac.measure.MeasurementInfo;
import de.torrino.ac.measure.MeasurementLineCurve;
import de.torrino.ac.measure.MeasurementSplineCurve;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Accuracy;
import de.torrino.geom.Angle;
import de.torrino.geom.AngleUnit;
import de.torrino.geom.BoundsTool;
import de.torrino.geom.VariableBounds3D;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.ImmutableVector3D;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector3D;
import de.torrino.util.EnumBitMask;

import java.util.function.Consumer;

/**
 * Base class for circle-like entities in DWG/DXF files.
 */
public abstract class AcCircleBase<T extends AcCircleBase<T>> extends AcEntity<T>
{
    /**
     * Angle epsilon in radians, a tiny fraction of a full circle.
     */
    protected static final double ANGLE_RADIANS_EPSILON = AngleUnit.FULL_CIRCLE_RADIANS * 1e-8d;
    /**
     * The minimum number of line segments used to approximate a circle.
     */
    public static final int MIN_CIRCLE_SEGMENTS = 12;

    /**
     * The name of the class when reading/writing DWG.
     * Its value is {@value}.
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbCircle";
    /**
     * Property name for the circle center
     */
    public static final String PROPERTY_CENTER = "CIRCLE.center";
    /**
     * Property name for the circle radius
     */
    public static final String PROPERTY_RADIUS = "CIRCLE.radius";

    /**
     * The circles center
     */
    @NotNull
    protected final Point3D center = new Point3D();
    /**
     * The circle's radius
     */
    protected double radius;

    /**
     * Construct a new circle-like object.
     *
     * @param drawing The drawing which will own the object
     */
    protected AcCircleBase(@NotNull final Drawing drawing)
    {
        super(drawing);
    }

    /**
     * Performs a "deep" copy of all attributes.
     *
     * @param other the object to copy the values from
     * @param cs    cloning context
     */
    @Override
    protected void deepCopyFrom(@NotNull final AcHandledObject<?> other, @NotNull final CloneContext cs)
    {
        super.deepCopyFrom(other, cs);
        final AcCircleBase<?> o = (AcCircleBase<?>) other;
        // Copies into the existing point because the field is final and is handed out by
        // getCenter().
        center.setFrom(o.center);
        radius = o.radius;
    }

    /**
     * Asks the object to handle a floating point value.
     *
     * @param code  the DXF group code
     * @param value the value to set
     * @param state the context to read from
     * @return {@code true} if the group has been read. {@code false} will probably result in a warning.
     */
    @Override
    public boolean setGroup(final short code, final double value, @NotNull final DxfReadState state)
    {
        switch (code)
        {
            // Codes 10, 20 and 30 carry X, Y and Z of the center.
            case 10:
            case 20:
            case 30:
                setCoordinate(center, code, value);
                return true;
            case 40:
                // Assigned directly instead of through setRadius(), so reading a file fires no
                // property change events.
                radius = value;
                return true;
        }
        return super.setGroup(code, value, state);
    }

    /**
     * Returns the circle's radius
     *
     * @return the radius.
     */
    public double getRadius()
    {
        return radius;
    }

    /**
     * Returns the circle's center
     *
     * @return the center.
     */
    @NotNull
    public IPoint3D getCenter()
    {
        // Returns the internal mutable point itself. Callers holding it see later changes made by
        // setCenter() or translate().
        return center;
    }

    @Nullable
    @Override
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    /**
     * Generates DXF code for this object.
     *
     * @param out the writer to write to
     * @throws AcException      if writing fails
     */
    @Override
    public void write(@NotNull final ExtendedDxfWriter out) throws AcException
    {
        // Groups are written in the order setGroup() reads them: center 10/20/30, radius 40, then
        // writeUpward() and the extended data.
        writePreamble(out, true);
        out.write(10, getCenter());
        out.writeFloat(40, getRadius());
        writeUpward(out);
        writeEEDAndUnknownEmbeddedObjects(out);
    }

    /**
     * Changes the circle center, and, if necessary,
     * raises a property change event with the
     * property name {@link #PROPERTY_CENTER}
     *
     * @param newCenter the new center
     */
    public void setCenter(@NotNull final IPoint3D newCenter)
    {
        if (!TrafoUtil.equals(newCenter, center))
        {
            // Snapshot taken before mutating. The center is changed in place, so without the copy
            // the event would report the new value as the old one.
            final IPoint3D oldValue = new ImmutablePoint3D(center);
            center.setFrom(newCenter);
            firePropertyChange(PROPERTY_CENTER, oldValue, newCenter);
        }
    }

    /**
     * Changes the circle radius, and, if necessary,
     * raises a property change event with the
     * property name {@link #PROPERTY_RADIUS}
     *
     * @param newRadius the new radius
     */
    public void setRadius(final double newRadius)
    {
        // Exact comparison: any different value fires an event, however small the difference.
        if (newRadius != radius)
        {
            final double oldValue = radius;
            radius = newRadius;
            firePropertyChange(PROPERTY_RADIUS, oldValue, newRadius);
        }
    }

    /**
     * Adds the entity's bounds to the given bounds.
     * For a circle, the bounds are calculated exactly, including
     * the circle offset by the thickness if there is one.
     *
     * @param bounds         the bounds to add values to
     * @param transformation the transform to be applied
     * @param handling       a RayBoundsHandling to handle ray-ish entities (and to be notified of the
     *                       enclosing drawing's extents)
     * @param forPaperSpace  {@code true} if a viewport on paper space is used. {@code false} otherwise
     */
    @Override
    public void addBounds(@NotNull final VariableBounds3D bounds, @NotNull final Transformation3D transformation, @NotNull final RayBoundsHandling handling, final boolean forPaperSpace)
    {
        // Center and radius are in the arbitrary-axis system, so the bounds use the transformation
        // combined with it.
        final Transformation3D xTarget = transformWithArbitraryAxisTransformation(transformation);
        BoundsTool.addCircleBounds(bounds, xTarget, center, radius);
        if (getThickness() != 0d)
        {
            // With thickness, the circle is extruded along local Z into a cylinder. Its extent is
            // covered by the bottom circle and the offset top circle.
            BoundsTool.addCircleBounds(bounds, xTarget, center.plus(new ImmutableVector3D(0, 0, getThickness())), radius);
        }
    }


    @Override
    public void collectProperties(@NotNull final Consumer<PropertyInfo> collector)
    {
        super.collectProperties(collector);
        collector.accept(ObjectPropertyInfo.get("infCIRCLEcenter", getCenter(), 10));
        collector.accept(ObjectPropertyInfo.get("infCIRCLEradius", getRadius(), 40));
    }

    /**
     * Converts the circle to a closed ProtoLine.
     * A circle with non-positive radius results in a single vertex at the center.
     *
     * @param numberOfSegments number of segments to display the circle
     * @return the {@link ProtoLine2D}.
     */
    @NotNull
    public ProtoLine2D toProtoLine(final int numberOfSegments)
    {
        final double myRadius = getRadius();
        final IPoint3D myCenter = getCenter();
        final ProtoLine2D pl = new ProtoLine2D();
        if (myRadius > 0d)
        {
            // numberOfSegments must be positive. Vertices start at angle 0 on the +X side and go
            // counterclockwise, and close() links the last vertex back instead of repeating the
            // first. Example: 4 segments give (cx+r, cy), (cx, cy+r), (cx-r, cy), (cx, cy-r).
            final double angleIncrement = AngleUnit.FULL_CIRCLE_RADIANS / numberOfSegments;
            double currentAngle = 0d;
            for (int i = 0; i < numberOfSegments; ++i, currentAngle += angleIncrement)
            {
                pl.addVertex(myCenter.getX() + myRadius * Math.cos(currentAngle), myCenter.getY() + myRadius * Math.sin(currentAngle));
            }
            pl.close();
        } else
        {
            pl.addVertex(myCenter.as2D());
        }
        return pl;
    }

    /**
     * Converts the Circle to a ProtoLine with the given accuracy,
     * using at least {@link #MIN_CIRCLE_SEGMENTS} segments.
     *
     * @param accuracy desired accuracy
     * @return the resulting ProtoLine
     */
    @NotNull
    public ProtoLine2D createProtoLine(@NotNull Accuracy accuracy)
    {
        // A relative accuracy is made absolute against the diameter.
        if (!accuracy.isAbsolute()) accuracy = accuracy.asAbsolute(2d * radius);
        // A chord spanning 2·pi/n deviates from the arc by at most r·(1 − cos(pi/n)). Keeping that
        // within epsilon requires cos(pi/n) ≥ d, so n = ceil(pi / acos(d)). Example: r = 10 and
        // epsilon = 0.01 give d = 0.999, acos(d) ≈ 0.0447 and n = 71.
        final double d = 1d - accuracy.getEpsilon() / Math.abs(radius);
        int nSegments;
        // d ≥ 1 means a non-positive epsilon, and d ≤ 0 an epsilon at least as large as the
        // radius; both fall back to the minimum. A zero radius makes d negative infinity or NaN,
        // which also ends at the minimum.
        if (d >= 1d || d <= 0d) nSegments = MIN_CIRCLE_SEGMENTS;
        else
        {
            nSegments = Math.max(MIN_CIRCLE_SEGMENTS, (int) Math.ceil(Math.PI / Math.acos(d)));
        }
        return toProtoLine(nSegments);
    }

    /**
     * Returns the elevation above the arbitrary axis.
     * This adds the <code>center.z</code> value to the elevation of the superclass.
     *
     * @return the elevation above the arbitrary axis
     */
    @Override
    public double getArbitraryAxisElevation()
    {
        return super.getArbitraryAxisElevation() + center.z;
    }

    /**
     * Move the object by the given amount of units.
     * If a local translation is available, it is used instead of the given values.
     *
     * @param dx distance in world units to move the object
     * @param dy distance in world units to move the object
     * @param dz distance in world units to move the object
     * @throws AcException if there is an error performing this operation
     */
    @Override
    public void translate(double dx, double dy, double dz) throws AcException
    {
        // A non-null local translation replaces the world deltas because the center is stored in
        // the arbitrary-axis system. Only the center moves; the radius is unchanged.
        final Vector3D local = getLocalTranslation(dx, dy, dz);
        if (local != null)
        {
            dx = local.x;
            dy = local.y;
            dz = local.z;
        }
        center.add(dx, dy, dz);
    }

    /**
     * Returns flags and objects defining the measurements indicated
     *
     * @param flags the measurement flags
     * @return desired information, never {@code null}
     */
    @Override
    public MeasurementInfo getMeasurementInfo(@NotNull EnumBitMask<MeasureFlags> flags)
    {
        MeasurementInfo mi = new MeasurementInfo(flags);

        Transformation3D trafo = getArbitraryAxisTransformationOrUnity();
        Point3D worldCenter = trafo.mult(center);
        IVector3D worldX = trafo.mult(IVector3D.X_AXIS);
        IVector3D worldY = trafo.mult(IVector3D.Y_AXIS);

        // A zero radius is treated as a point; only in that case are center and extrusion reported
        // as plain points.
        if(radius != 0) {
            if(mi.isFlagSet(MeasureFlags.PointCenter)) {
                mi.addMeasurementPoint(MeasureFlags.PointCenter, worldCenter);
            }

            if(mi.isFlagSet(MeasureFlags.Curve)) {
                mi.addMeasurementCurve(new MeasurementSplineCurve(MeasureFlags.Curve,
                    NurbsCurve.createCircularArc3D(worldCenter, worldX, worldY,
                        radius, Angle.ZERO_DEGREES, Angle.FULL_CIRCLE_DEGREES)));
            }

            if(mi.isFlagSet(MeasureFlags.Approximated)) {
                // TODO: MeasurementApproximatedCurve
            }

            if(mi.isFlagSet(MeasureFlags.MASK_EXTRUSION) && getThickness() != 0) {
                // Here the thickness is transformed as a vector along local z; the zero radius
                // branch below uses the upward direction instead and only handles positive
                // thickness.
                IPoint3D worldExtrusion = trafo.mult(new Vector3D(0, 0, getThickness())).plus(worldCenter);
                if(mi.isFlagSet(MeasureFlags.PointCenter)) {
                    if(mi.isFlagSet(MeasureFlags.OnExtrusion)) {
                        mi.addMeasurementPoint(
                            EnumBitMask.combine(MeasureFlags.PointCenter, MeasureFlags.OnExtrusion),
                            worldExtrusion);
                    }
                }

                if(mi.isFlagSet(MeasureFlags.OnExtrusion)) {
                    mi.addMeasurementCurve(new MeasurementSplineCurve(MeasureFlags.Curve,
                        NurbsCurve.createCircularArc3D(worldExtrusion, worldX, worldY,
                            radius, Angle.ZERO_DEGREES, Angle.FULL_CIRCLE_DEGREES)));
                }

                if(mi.isFlagSet(MeasureFlags.Approximated)) {
                    if(mi.isFlagSet(MeasureFlags.ExtrusionLine)) {
                        // TODO: MeasurementApproximatedLineCurve
                    }
                }
            }
        } else {
            // we add a point at the center
            mi.addMeasurementPoint(MeasureFlags.Point, worldCenter);
            if(mi.isFlagSet(MeasureFlags.MASK_EXTRUSION) && getThickness() > 0) {
                IPoint3D worldExtrusion = worldCenter.plus(getUpwardDirection().mult(getThickness()));
                mi.addMeasurementPoint(MeasureFlags.OnExtrusion, worldExtrusion);
                if(mi.isFlagSet(MeasureFlags.ExtrusionLine)) {
                    mi.addMeasurementCurve(new MeasurementLineCurve(MeasureFlags.ExtrusionLine, worldCenter, worldExtrusion));
                }
            }
        }

        return mi;
    }
} // end of class AcCircleBase
