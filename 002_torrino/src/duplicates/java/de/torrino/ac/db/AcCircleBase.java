/*
 * Models a circle entity as a mutable center point and a radius, shared by subclasses through the
 * self-typed generic parameter. DXF reading fills the center from group codes 10/20/30 and the
 * radius from 40, and write emits the same codes, so a read then write keeps both values. The
 * center and radius feed every derived result: bounds, polygon approximation, elevation and
 * measurement geometry. The setters fire property-change events only when a value really changes,
 * while deep copy, DXF reading and translate assign the fields directly without events. The center
 * and radius are in the entity's own coordinate system, and the arbitrary-axis transformation
 * carries them into world space for bounds and measurement.
 */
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
import de.torrino.trafo.Point3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector3D;
import de.torrino.util.EnumBitMask;

import java.util.function.Consumer;

public abstract class AcCircleBase<T extends AcCircleBase<T>> extends AcEntity<T>
{
    /**
     * Angle tolerance in radians equal to one hundred-millionth of a full circle.
     */
    protected static final double ANGLE_RADIANS_EPSILON = AngleUnit.FULL_CIRCLE_RADIANS * 1e-8;


    /**
     * Lower limit on polygon segments for createProtoLine, also used whenever the accuracy gives
     * no usable segment count.
     */
    public static final int MIN_CIRCLE_SEGMENTS = 12;
    public static final String AUTOCAD_CLASS_NAME = "AcDbCircle"; //$NON-NLS-1$
    public static final String PROPERTY_CENTER = "CIRCLE.center"; //$NON-NLS-1$
    public static final String PROPERTY_RADIUS = "CIRCLE.radius"; //$NON-NLS-1$

    @NotNull
    protected final Point3D center = new Point3D();
    protected double radius;


    protected AcCircleBase(@NotNull Drawing drawing)
    {
        super(drawing);
    }


    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext cloneContext)
    {
        super.deepCopyFrom(source, cloneContext);
        AcCircleBase<?> o = (AcCircleBase<?>) source;

        // Copies coordinates into this object's own point instead of sharing the source point, so
        // later moves of one circle leave the other untouched.
        center.setFrom(o.center);
        radius = o.radius;
    }

    @Override
    public boolean setGroup(short groupCode, double value, @NotNull DxfReadState state)
    {
        // Consumes the circle's own group codes and hands every other code to the superclass,
        // returning true once a code is handled.
        switch(groupCode) {
            case 10:
            case 20:
            case 30:
                // The group code is passed along so setCoordinate can pick the axis of the center
                // that the value belongs to.
                setCoordinate(center, groupCode, value);
                return true;

            case 40: // radius
                radius = value;
                return true;

            default:
                return super.setGroup(groupCode, value, state);
        }
    }


    public double getRadius()
    {
        return radius;
    }

    @NotNull
    public IPoint3D getCenter()
    {
        return center;
    }

    @Override
    @Nullable
    public String getMainAutocadClassName()
    {
        return AUTOCAD_CLASS_NAME;
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter w) throws AcException
    {
        // Center and radius are written with the same group codes that setGroup reads.
        writePreamble(w, true);

        w.write(10, getCenter());
        w.writeFloat(40, getRadius());

        writeUpward(w);
        writeEEDAndUnknownEmbeddedObjects(w);
    }

    public void setCenter(@NotNull IPoint3D newCenter)
    {
        if(!TrafoUtil.equals(newCenter, center)) {
            // The old center is copied before the in-place update; otherwise the event's old value
            // would already show the new coordinates, because center is mutated rather than
            // replaced.
            ImmutablePoint3D oldCenter = new ImmutablePoint3D(center);
            center.setFrom(newCenter);
            firePropertyChange(PROPERTY_CENTER, oldCenter, newCenter);
        }
    }

    public void setRadius(double newRadius)
    {
        // Exact double comparison: any difference, however small, fires the event, and setting the
        // same value fires nothing.
        if(newRadius != radius) {
            double side = radius;
            radius = newRadius;
            firePropertyChange(PROPERTY_RADIUS, side, radius);
        }
    }

    @Override
    public void addBounds(@NotNull VariableBounds3D v3b,
                          @NotNull Transformation3D trafo,
                          @NotNull RayBoundsHandling rayBoundsHandling,
                          boolean forExtents)
    {
        // Bounds are computed in local coordinates and mapped through the arbitrary-axis
        // transformation combined with the given one.
        trafo = transformWithArbitraryAxisTransformation(trafo);

        // The center's z is replaced by 0 for the base circle and by the thickness for the
        // extruded circle. With nonzero thickness, the bounds therefore cover both end circles of
        // the cylinder.
        BoundsTool.addCircleBounds(v3b, trafo, center.withZ(0), radius);

        double thickness = getThickness();
        if(thickness != 0) {
            BoundsTool.addCircleBounds(v3b, trafo, center.withZ(thickness), radius);
        }
    }

    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> consumer)
    {
        super.collectProperties(consumer);

        consumer.accept(ObjectPropertyInfo.get("infCIRCLEcenter", getCenter(), //$NON-NLS-1$
            10));
        consumer.accept(ObjectPropertyInfo.get("infCIRCLEradius", getRadius(), //$NON-NLS-1$
            40));
    }

    /**
     * Builds a closed 2D polygon in the circle's local plane, ignoring the center's z and the
     * extrusion. Vertices start at angle 0 on the positive x side and run counterclockwise in
     * equal steps. A radius of zero or less yields a single vertex at the center instead of a
     * polygon.
     */
    @NotNull
    public ProtoLine2D toProtoLine(int segments)
    {
        // calculate radius and center position (without extrusion)
        double radius = getRadius();
        IPoint3D center = getCenter();

        ProtoLine2D protoLine = new ProtoLine2D();

        if(radius > 0) {

            double step = AngleUnit.FULL_CIRCLE_RADIANS / segments;
            double angle = 0;
            for(int i = 0; i < segments; i++) {
                protoLine.addVertex(center.getX() + radius * Math.cos(angle),
                    center.getY() + radius * Math.sin(angle));
                angle += step;
            }
            protoLine.close();
        } else {
            protoLine.addVertex(center.as2D());
        }

        return protoLine;

    }

    /**
     * Picks a segment count so the gap between each chord and the arc, r·(1−cos(half step)), stays
     * within the absolute epsilon. A relative accuracy is first made absolute against the
     * diameter. Example: r=10, epsilon=0.1 gives cosHalfStep=0.99, acos≈0.1415, π/0.1415≈22.2, so
     * 23 segments.
     */
    @NotNull
    public ProtoLine2D createProtoLine(@NotNull Accuracy accuracy)
    {
        if(!accuracy.isAbsolute()) {
            accuracy = accuracy.asAbsolute(2 * radius);
        }
        double cosHalfStep = 1 - accuracy.getEpsilon() / Math.abs(radius);
        // A result of 1 or more (epsilon zero or negative) or 0 or less (epsilon at least the
        // radius, or radius zero) gives no usable angle, so the minimum segment count is used.
        if(cosHalfStep >= 1 || cosHalfStep <= 0) {
            return toProtoLine(MIN_CIRCLE_SEGMENTS);
        }
        // calculate the smallest number of segments to stay above at least MIN_CIRCLE_SEGMENTS
        int segments = Math.max(MIN_CIRCLE_SEGMENTS, (int) Math.ceil(Math.PI / Math.acos(cosHalfStep)));
        return toProtoLine(segments);
    }

    @Override
    public double getArbitraryAxisElevation()
    {
        // The center's z acts as the elevation in the circle's own coordinate system, on top of
        // whatever the superclass contributes.
        return super.getArbitraryAxisElevation() + center.z;
    }

    @Override
    public void translate(double x, double y, double z) throws AcException
    {
        // A non-null result replaces the world offset with the equivalent offset in the entity's
        // local system. Only the center moves, and radius and thickness stay as they are.
        Vector3D orcs = getLocalTranslation(x, y, z);
        if(orcs != null) {
            x = orcs.x;
            y = orcs.y;
            z = orcs.z;
        }
        center.add(x, y, z);
    }

    @Override
    public MeasurementInfo getMeasurementInfo(@NotNull EnumBitMask<MeasureFlags> flags)
    {
        // Results are produced in world coordinates: the center and the local x and y axes go
        // through the arbitrary-axis transformation, and the circle's NURBS is built in that
        // mapped plane.
        MeasurementInfo mi = new MeasurementInfo(flags);

        Transformation3D trafo = getArbitraryAxisTransformationOrUnity();
        Point3D worldCenter = trafo.mult(center);
        IVector3D worldX = trafo.mult(IVector3D.X_AXIS);
        IVector3D worldY = trafo.mult(IVector3D.Y_AXIS);

        // A circle with nonzero radius yields its center and a full 0 to 360 degree curve, plus
        // copies offset by the thickness when extrusion flags are set.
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
                // The top circle's center is the thickness along the local z axis, mapped to world
                // space and added to the world center.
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
}
