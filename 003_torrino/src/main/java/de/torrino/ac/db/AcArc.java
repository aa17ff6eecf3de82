/*
 * Models a circular arc. The circle base supplies center, radius, thickness and extrusion, and
 * this class adds start and end angles that run counter-clockwise from start to end. Angles are
 * read from DXF groups 50 and 51 in degrees and changed through setters that fire property change
 * events only on real changes. They are written after center and radius, with extrusion placed
 * before or after them depending on the file version. Bounds and the planar polygon normalise the
 * angles to a positive sweep, and measurement builds points and NURBS curves from radius, angles
 * and thickness.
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
import de.torrino.trafo.ImmutableVector3D;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector3D;
import de.torrino.util.EnumBitMask;

import java.util.function.Consumer;

/**
 * Arc.
 *
 */
public class AcArc extends AcCircleBase<AcArc> {

    /** The dxf entity type name */
    public static final String ENTITY_TYPE = "ARC";

    /** The AutoCAD class name. */
    public static final String AUTOCAD_CLASS_NAME = "AcDbArc";
    /** The start angle property. */
    public static final String PROPERTY_START_ANGLE = ENTITY_TYPE + ".startAngle";
    /** The end angle property. */
    public static final String PROPERTY_END_ANGLE = ENTITY_TYPE + ".endAngle";

    /**
     * Start of the counter-clockwise sweep; never null, zero degrees for a new arc.
     */
    @NotNull
    private Angle startAngle;
    /**
     * End of the sweep; may be numerically smaller than the start, in which case the sweep wraps
     * past a full turn.
     */
    @NotNull
    private Angle endAngle;

    /**
     * Creates a new arc.
     *
     * @param drawing the drawing
     */
    public AcArc(@NotNull Drawing drawing) {
        super(drawing);
        // A new arc has equal start and end angles, which toProtoLine treats as a single point
        // until the angles are set.
        startAngle = endAngle = Angle.ZERO_DEGREES;
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext cloneContext) {
        super.deepCopyFrom(source, cloneContext);
        AcArc aSource = (AcArc) source;
        // Angles are copied as plain values; unlike handle references they need no clone listener.
        startAngle = aSource.startAngle;
        endAngle = aSource.endAngle;
    }

    @Override
    @NotNull
    protected AcArc create(@NotNull Drawing drawing) {
        return new AcArc(drawing);
    }

    @Override
    public boolean setGroup(short groupCode, double value, @NotNull DxfReadState readState) {
        switch (groupCode) {
            case 50:  // start angle
                // DXF gives both angles in degrees.
                startAngle = Angle.degrees(value);
                return true;
            case 51:  // end angle
                endAngle = Angle.degrees(value);
                return true;
        }
        return super.setGroup(groupCode, value, readState);
    }

    @Override
    public <S> void convert(@NotNull AcConverter<S> converter, S context) {
        converter.convert(this, context);
    }

    @Override
    public void accept(@NotNull AcEntityVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Gets the start angle.
     *
     * @return the start angle (may be negative but normalized to &lt; 360deg)
     */
    @NotNull
    public Angle getStartAngle() {
        return startAngle;
    }

    /**
     * Sets the start angle
     *
     * @param startAngle the start angle (may be negative but normalized to &lt; 360deg)
     */
    public void setStartAngle(@NotNull Angle startAngle) {
        // An equal angle leaves the field alone and fires no property change.
        if (!startAngle.equals(this.startAngle)) {
            Angle old = this.startAngle;
            this.startAngle = startAngle;
            firePropertyChange(PROPERTY_START_ANGLE, old, startAngle);
        }
    }

    /**
     * Gets the end angle.
     *
     * @return the end angle (may be negative but normalized to &lt; 360deg)
     */
    @NotNull
    public Angle getEndAngle() {
        return endAngle;
    }

    /**
     * Sets the end angle
     *
     * @param endAngle the end angle (may be negative but normalized to &lt; 360deg)
     */
    public void setEndAngle(@NotNull Angle endAngle) {
        if (!endAngle.equals(this.endAngle)) {
            Angle oldValue = this.endAngle;
            this.endAngle = endAngle;
            firePropertyChange(PROPERTY_END_ANGLE, oldValue, endAngle);
        }
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        // Group order follows the version: R13 and newer put extrusion and subclass marker between
        // radius and angles, older drawings write the angles first and extrusion afterwards.
        writePreamble(writer, true);
        writer.write(10, getCenter());
        writer.writeFloat(40, getRadius());
        boolean isR13orNewer = getDrawing().isR13orNewer();
        if (isR13orNewer) {
            writeUpward(writer);
            writeSubclassMarker(writer, AUTOCAD_CLASS_NAME);
        }
        writer.write(50, startAngle);
        writer.write(51, endAngle);
        if (!isR13orNewer) {
            writeUpward(writer);
        }
        writeEEDAndUnknownEmbeddedObjects(writer);
    }

    @Override
    @Nullable
    public String getMainAutocadClassName() {
        // The circle class is reported as the main class; AcDbArc appears only as the subclass
        // marker written for R13 or newer.
        return "AcDbCircle";
    }

    @Override
    public void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D feature, @NotNull RayBoundsHandling rayBoundsHandling, boolean accurately) {
        double r = getRadius();
        double a1 = getStartAngle().radians();
        double a2 = getEndAngle().radians();
        IPoint3D center = getCenter();

        // A zero or negative radius adds nothing to the bounds.
        if (r > 0) {
            Transformation3D arcTransformation = transformWithArbitraryAxisTransformation(feature);

            // an arc is counter clockwise from 'a1' to 'a2', so normalize the angles correctly to make it always counter-clockwise
            if (r > 0 && a2 != a1) {
                // Only a smaller end angle is normalized. Example: start 350 degrees and end 10
                // degrees become a 20 degree sweep, because a full turn is added when the end is
                // still not past the start.
                if (a2 < a1) {
                    a1 = MathUtil.getNormalizedAngle(a1);
                    a2 = MathUtil.getNormalizedAngle(a2);
                    if (a2 <= a1) {
                        a2 += 2 * Math.PI;
                    }
                }
            }

            // The arc is passed as start angle plus sweep (a2 - a1), not as end angle; equal
            // angles give a zero sweep.
            BoundsTool.addArcBounds(bounds, arcTransformation, center, r, Angle.radians(a1), Angle.radians(a2 - a1));
            double height = getThickness();
            if (height != 0) {
                // The copy is shifted along local z before arcTransformation, so thickness follows
                // the extrusion direction.
                BoundsTool.addArcBounds(bounds, arcTransformation, center.plus(new ImmutableVector3D(0, 0, height)), r, Angle.radians(a1), Angle.radians(a2 - a1));
            }
        }
    }

    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> consumer) {
        super.collectProperties(consumer);
        // Each property carries the DXF group code it maps to, 50 for start and 51 for end.
        consumer.accept(ObjectPropertyInfo.get("infARCstartAngle", startAngle, new int[]{50}));
        consumer.accept(ObjectPropertyInfo.get("infARCendAngle", endAngle, new int[]{51}));
    }

    /**
     * Converts the arc&apos;s line to a planar polygon approximation.
     *
     * @param elements the number of elements in the polygonal line for a full circle.
     * @return the polygon approximation of the arc
     */
    @NotNull
    @Override
    public ProtoLine2D toProtoLine(int elements) {
        final double r = getRadius();
        double a1 = getStartAngle().radians();
        double a2 = getEndAngle().radians();
        final IPoint3D center = getCenter();
        final ProtoLine2D line = new ProtoLine2D();

        // Equal angles or a radius that is not positive skip the polyline and yield a single
        // vertex.
        if (r > 0 && a2 != a1) {
            double angleSpan, da;

            if (a2 < a1) {
                a1 = MathUtil.getNormalizedAngle(a1);
                a2 = MathUtil.getNormalizedAngle(a2);
                if (a2 <= a1) {
                    a2 += 2 * Math.PI;
                }
            }
            // da starts at the (possibly normalized) start angle and advances one step per vertex.
            da = a1;

            angleSpan = a2 - da;
            boolean closed;
            // floating point checks for the safe side...
            if (angleSpan >= AngleUnit.FULL_CIRCLE_RADIANS) {
                angleSpan = AngleUnit.FULL_CIRCLE_RADIANS;
                closed = true;
            } else {
                closed = false;
            }
            // The segment count scales with the share of a full circle: elements 36 and a 90
            // degree sweep give ceil(36 * 0.25) = 9 segments; fewer than 2 is raised to 2.
            int numElements = (int) Math.ceil(angleSpan * elements / AngleUnit.FULL_CIRCLE_RADIANS);
            if (numElements < 2) {
                // we always have two vertexes at the least
                numElements = 2;
            }
            // From here angleSpan holds the step per segment rather than the whole sweep.
            angleSpan /= numElements;
            if (angleSpan == 0) {
                // degenerate step: fall back to a full circle
                closed = true;
                numElements = elements;
                angleSpan = AngleUnit.FULL_CIRCLE_RADIANS / numElements;
            }

            // Open arcs emit numElements + 1 vertices so both end points appear (9 segments give
            // 10 vertices); closed ones emit numElements and rely on close() for the last edge.
            for (int i = numElements - (closed ? 1 : 0); i >= 0; --i) {
                // Only x and y are used, so the polygon lies in the arc's own plane and ignores
                // center z.
                line.addVertex(center.getX() + r * Math.cos(da), center.getY() + r * Math.sin(da));
                da += angleSpan;
            }
            if (closed) {
                line.close();
            }
        } else {
            // A zero radius yields the center; otherwise, with equal angles or a negative radius,
            // the single vertex is the point at the start angle.
            if (this.radius == 0) {
                line.addVertex(center.as2D());
            } else {
                line.addVertex(center.getX() + r * Math.cos(a1), center.getY() + r * Math.sin(a1));
            }
        }
        return line;
    }

    @Override
    public AcConverter.EntityTypeEnum getEntityTypeEnum() {
        return AcConverter.ENTITY_TYPE_ARC;
    }

    @NotNull
    @Override
    public String getEntityType() {
        return ENTITY_TYPE;
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion acVersion) {
        return false;
    }

    @Override
    public MeasurementInfo getMeasurementInfo(@NotNull EnumBitMask<MeasureFlags> flags) {
        MeasurementInfo info = new MeasurementInfo(flags);

        // Center and the local x and y axes are mapped into world coordinates so that every
        // measurement point and curve is in world space.
        Transformation3D ucs = getArbitraryAxisTransformationOrUnity();

        IPoint3D worldCenter = ucs.mult(center);
        IVector3D worldXAxis = ucs.mult(IVector3D.X_AXIS);
        IVector3D worldYAxis = ucs.mult(IVector3D.Y_AXIS);

        // A non-zero radius yields the center point and a NURBS arc from the start angle over end
        // minus start; this difference is not normalized, unlike in addBounds and toProtoLine.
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

            // With thickness and an extrusion flag, the top center is the world center moved by
            // the transformed thickness vector, and the arc curve is repeated there when
            // OnExtrusion is set.
            if (      info.isFlagSet(MeasureFlags.MASK_EXTRUSION)
                      && (getThickness() != 0) ) {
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
            // Zero radius degenerates to the center point, added whatever the flags; with
            // thickness it also gets the top point and, if requested, the extrusion line between
            // them.
            info.addMeasurementPoint(MeasureFlags.PointCenter, worldCenter);
            if (info.isFlagSet(MeasureFlags.MASK_EXTRUSION) && (getThickness() != 0)) {
                // Here the top point is found along the upward direction scaled by the thickness,
                // not through the transformation used in the non-zero branch.
                IPoint3D worldFrom2 = worldCenter.plus(getUpwardDirection().mult(getThickness()));
                info.addMeasurementPoint(MeasureFlags.OnExtrusion, worldFrom2);
                if (info.isFlagSet(MeasureFlags.ExtrusionLine)) {
                    info.addMeasurementCurve(new MeasurementLineCurve(MeasureFlags.ExtrusionLine, worldCenter, worldFrom2));
                }
            }
        }
        return info;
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
