/*
 * Models the DXF ARC entity. It is a circle segment whose center, radius and thickness come from
 * the circle base class, plus its own start and end angles. Angles are read from group codes 50
 * and 51 in degrees and written back under the same codes. The same start/end pair drives the
 * bounds, the 2D polyline approximation and the measurement curves. Bounds and polyline code first
 * make sure the end angle lies past the start angle, then sweep counterclockwise from the start.
 */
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
import de.torrino.ac.measure.MeasurementSplineCurve;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Angle;
import de.torrino.geom.AngleUnit;
import de.torrino.geom.BoundsTool;
import de.torrino.geom.VariableBounds3D;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.math.MathUtil;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector3D;
import de.torrino.util.EnumBitMask;

import java.util.function.Consumer;

/**
 * An arc entity.
 * (An arc is an incomplete (not a full circle) circle.)
 *
 * <p>DXF type name: ARC
 */
public class AcArc extends AcCircleBase<AcArc> {

    public static final String ENTITY_TYPE     = "ARC";
    public static final String AUTOCAD_CLASS_NAME = "AcDbArc";

    public static final String     PROPERTY_START_ANGLE = "ARC.startAngle";
    public static final String     PROPERTY_END_ANGLE   = "ARC.endAngle";

    /**
     * Never null; the constructor sets both angles to zero, a pair that toProtoLine treats as a
     * degenerate single-point arc.
     */
    private @NotNull Angle startAngle;
    private @NotNull Angle endAngle;

    /**
     * Constructor.
     * This initializes the start and end angles to zero.
     *
     * @param drawing The drawing this entity belongs.
     */
    public AcArc(  @NotNull Drawing drawing  ) {
        super(drawing);
        startAngle = endAngle = Angle.ZERO_DEGREES;
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> other, @NotNull CloneContext cc) {
        super.deepCopyFrom(other, cc);
        // The cast requires other to be an AcArc; any other type throws ClassCastException. The
        // Angle references are assigned directly.
        AcArc sone = (AcArc) other;
        this.startAngle = sone.startAngle;
        this.endAngle = sone.endAngle;
    }

    @Override
    protected @NotNull AcArc create(@NotNull Drawing drawing) {
        return new AcArc(drawing);
    }

    @Override
    public boolean setGroup(short groupCode, double value, @NotNull DxfReadState state) {
        // The double-valued codes 50 and 51 hold the start and end angle in degrees. Any other
        // code is passed to the base class, and the boolean result says whether the code was
        // consumed.
        switch (groupCode) {
            case 50:
                startAngle = Angle.degrees(value);
                return true;
            case 51:
                endAngle = Angle.degrees(value);
                return true;
            default:
                return super.setGroup(groupCode, value, state);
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


    /**
     * Gets the arc's start angle.
     * @return the start angle
     */
    public @NotNull Angle getStartAngle() {
        return startAngle;
    }

    /**
     * Sets the arc's start angle.
     * @param startAngle the start angle
     */
    public void setStartAngle(@NotNull Angle startAngle) {
        // An event fires only on a real change, and the old value is saved before assignment so
        // listeners receive both old and new angles.
        if ( !startAngle.equals(this.startAngle) ) {
            Angle oldStart = this.startAngle;
            this.startAngle = startAngle;
            firePropertyChange(PROPERTY_START_ANGLE, oldStart, startAngle);
        }
    }

    /**
     * Gets the arc's end angle.
     * @return the end angle
     */
    public @NotNull Angle getEndAngle() {
        return endAngle;
    }

    /**
     * Sets the arc's end angle.
     * @param endAngle the end angle
     */
    public void setEndAngle(@NotNull Angle endAngle) {
        if ( !endAngle.equals(this.endAngle) ) {
            Angle oldEnd = this.endAngle;
            this.endAngle = endAngle;
            firePropertyChange(PROPERTY_END_ANGLE, oldEnd, endAngle);
        }
    }


    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        writePreamble(writer, true);

        writer.write(10, getCenter());
        writer.writeFloat(40, getRadius());
        // Group order depends on the drawing version. R13 or newer writes the upward data and the
        // AcDbArc subclass marker before the angles; older drawings write the upward data after
        // the angles.
        final boolean write2000 = getDrawing().isR13orNewer();
        if (write2000) {
            writeUpward(writer);
            writeSubclassMarker(writer, AUTOCAD_CLASS_NAME);
        }
        writer.write(50, startAngle);
        writer.write(51, endAngle);
        if (!write2000) {
            writeUpward(writer);
        }
        writeEEDAndUnknownEmbeddedObjects(writer);
    }

    @Override
    public @Nullable String getMainAutocadClassName() {
        // Reports AcDbCircle as the main class, while write emits AcDbArc as the subclass marker.
        return "AcDbCircle";
    }

    /**
     * Adds the bounds of this arc.
     * @param limits the bounds structure to be updated
     * @param ucTransformationHint a hint which transformation should be applied.
     * Usually, if possible, the transformation has to be applied to the corner points
     * @param rayBoundsHandling how to handle the bounds of rays
     * @param recursive {@code true} if sub-entities like block references should be recursed
     */
    @Override
    public void addBounds(@NotNull VariableBounds3D limits, @NotNull Transformation3D ucTransformationHint,
                          @NotNull RayBoundsHandling rayBoundsHandling, boolean recursive) {
        double r = getRadius();
        double s = getStartAngle().radians();
        double e = getEndAngle().radians();
        final IPoint3D c = getCenter();
        // Written as a negated comparison so that a NaN radius also returns early, along with zero
        // and negative radii.
        if (!(r > 0))
            return;
        Transformation3D ucs = transformWithArbitraryAxisTransformation(ucTransformationHint);

        /*
         * if the end angle is "less" than the start angle, add 2π
         */
        if ( (e != s) && (e < s) ) {
            s = MathUtil.getNormalizedAngle(s);
            e = MathUtil.getNormalizedAngle(e);
            if ( e <= s)
                e += AngleUnit.FULL_CIRCLE_RADIANS;
        }

        // BoundsTool takes a start plus a sweep, not an end angle, hence e − s.
        BoundsTool.addArcBounds(limits, ucs, c, r, Angle.radians(s), Angle.radians(e - s));
        double t = getThickness();
        // A nonzero thickness adds a second arc offset by t along the entity's local Z before the
        // ucs transform, so the bounds also cover the extruded top edge.
        if (t != 0)
            BoundsTool.addArcBounds(limits, ucs, c.plus(IVector3D.view(0,0,t)), r, Angle.radians(s), Angle.radians(e - s));
    }

    @Override
    public void collectProperties(  @NotNull Consumer<PropertyInfo> collector) {
        super.collectProperties( collector);

        // The group codes 50 and 51 given here match the DXF codes used by setGroup and write.
        collector.accept( ObjectPropertyInfo.get("infARCstartAngle" , startAngle , 50) );
        collector.accept( ObjectPropertyInfo.get("infARCendAngle"   , endAngle   , 51) );
    }

    @Override
    public @NotNull ProtoLine2D toProtoLine(int segments) {
        // Produces a 2D polyline from the center's X and Y only, so the center's Z and the
        // extrusion transformation are not applied.
        double r = getRadius();
        double s = getStartAngle().radians();
        double e = getEndAngle().radians();
        IPoint3D c = getCenter();
        ProtoLine2D result = new ProtoLine2D();
        if ( (r > 0) && (e != s) ) {
            /*
             * if the end angle is "less" than the start angle, add 2π
             */
            if ( e < s ) {
                s = MathUtil.getNormalizedAngle(s);
                e = MathUtil.getNormalizedAngle(e);
                if ( e <= s)
                    e += AngleUnit.FULL_CIRCLE_RADIANS;
            }
            boolean closed;
            double angle = e - s;
            // A sweep of a full turn or more is clamped to one turn and marked closed. For
            // example, start 10° and end 400° have no wrap fix and would sweep 390°.
            if ( angle >= AngleUnit.FULL_CIRCLE_RADIANS ) {
                angle = AngleUnit.FULL_CIRCLE_RADIANS;
                closed = true;
            } else {
                closed = false;
            }
            // segments is the count for a full circle, scaled by the swept fraction and rounded
            // up, with a minimum of 2. For example, 36 segments and a 90° sweep give ceil(36 ×
            // 0.25) = 9 segments.
            int finalSegments = (int) Math.ceil(segments * angle / AngleUnit.FULL_CIRCLE_RADIANS);
            if (finalSegments < 2)
                finalSegments = 2;
            double step = angle / finalSegments;
            // If the sweep is so tiny that division yields zero, the arc is drawn as a full closed
            // circle with the requested segment count.
            if ( step == 0 ) {
                // degenerate step: fall back to a full closed circle
                closed = true;
                finalSegments = segments;
                step = AngleUnit.FULL_CIRCLE_RADIANS / finalSegments;
            }
            double angularPos = s;
            // An open arc gets finalSegments + 1 vertices, so both ends are included. A closed one
            // gets finalSegments, because close() joins the last vertex back to the first. The
            // counter only counts iterations while angularPos advances by step.
            for ( int i = finalSegments - (closed ? 1 : 0); i >= 0; i--, angularPos += step ) {
                double x = c.getX() + r*Math.cos(angularPos);
                double y = c.getY() + r*Math.sin(angularPos);
                result.addVertex( x, y );
            }
            if ( closed )
                result.close();
        } else if ( radius == 0 ) {
            result.addVertex(c.as2D());
        } else {
            double x = c.getX() + r*Math.cos(s);
            double y = c.getY() + r*Math.sin(s);
            result.addVertex( x, y );
        }
        return result;
    }

    @Override
    public AcConverter.EntityTypeEnum getEntityTypeEnum() {
        return AcConverter.ENTITY_TYPE_ARC;
    }


    @Override
    public @NotNull String getEntityType() {
        return ENTITY_TYPE;
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion targetVersion) {
        // Returns false for every target version.
        return false;
    }

    @Override
    public MeasurementInfo getMeasurementInfo(@NotNull EnumBitMask<MeasureFlags> flags) {
        MeasurementInfo info = new MeasurementInfo(flags);

        // Center and in-plane axes are mapped into world coordinates with the arbitrary axis
        // transformation, or identity when there is none.
        Transformation3D ucs = getArbitraryAxisTransformationOrUnity();

        IPoint3D worldCenter = ucs.mult(center);
        IVector3D worldXAxis = ucs.mult(IVector3D.X_AXIS);
        IVector3D worldYAxis = ucs.mult(IVector3D.Y_AXIS);

        // The curve starts at startAngle with a sweep of endAngle minus startAngle, taken as plain
        // Angle subtraction without the wrap handling used in addBounds and toProtoLine.
        if (radius != 0.0) {
            //noinspection ConstantConditions
            if (info.isFlagSet(MeasureFlags.PointCenter))
                info.addMeasurementPoint(MeasureFlags.PointCenter, worldCenter);

            ucs.transform(new Vector3D(startAngle.cos(), startAngle.sin(), 0));
            if ( info.isFlagSet(MeasureFlags.Curve) )
                info.addMeasurementCurve(new MeasurementSplineCurve(MeasureFlags.Curve,
                        NurbsCurve.createCircularArc3D(worldCenter, worldXAxis, worldYAxis, radius, startAngle, endAngle.minus(startAngle))));
            if ( info.isFlagSet(MeasureFlags.Approximated) ) {
            }

            if (      info.isFlagSet(MeasureFlags.MASK_EXTRUSION)
                      && (getThickness() != 0) ) {
                // The top center is the thickness along the transformed local Z axis, added to the
                // world center. The top curve reuses the same axes, radius and sweep.
                IPoint3D topCenter = ucs.mult(new Vector3D(0, 0, getThickness())).plus( worldCenter );
                if (info.isFlagSet(MeasureFlags.PointCenter) && info.isFlagSet(MeasureFlags.OnExtrusion))
                    info.addMeasurementPoint(EnumBitMask.combine(MeasureFlags.PointCenter, MeasureFlags.OnExtrusion), topCenter);
                if (info.isFlagSet(MeasureFlags.OnExtrusion))
                    info.addMeasurementCurve(new MeasurementSplineCurve(MeasureFlags.Curve,
                            NurbsCurve.createCircularArc3D(topCenter, worldXAxis, worldYAxis, radius, startAngle, endAngle.minus(startAngle))));

                if (info.isFlagSet(MeasureFlags.Approximated) && info.isFlagSet(MeasureFlags.ExtrusionLine)) {
                }


            }
        } else {
            // A zero-radius arc is measured as a point. Its center is added whatever the
            // PointCenter flag says, and with thickness a second point and an optional connecting
            // line follow along the upward direction.
            info.addMeasurementPoint(MeasureFlags.PointCenter, worldCenter);
            if (info.isFlagSet(MeasureFlags.MASK_EXTRUSION) && (getThickness() != 0)) {
                IPoint3D worldFrom2 = worldCenter.plus(getUpwardDirection().mult(getThickness()));
                info.addMeasurementPoint(MeasureFlags.OnExtrusion, worldFrom2);
                if (info.isFlagSet(MeasureFlags.ExtrusionLine)) {
                    info.addMeasurementCurve(new MeasurementLineCurve(MeasureFlags.ExtrusionLine, worldCenter, worldFrom2));
                }
            }
        }
        return info;
    }

    @Override
    public @NotNull MissingSeverity getMissingSeverity() {
        // Classifies a missing arc as Substantial.
        return MissingSeverity.Substantial;
    }

    @Override
    public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        // Both DWG and DXF privacy flags come straight from the base class's basic flag sets; the
        // arc adds none of its own.
        return getBasicPrivacyLeakFlagsDwg();
    }

    @Override
    public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return getBasicPrivacyLeakFlagsDxf();
    }
}
