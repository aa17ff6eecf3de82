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
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.EnumBitMask;

import java.util.function.Consumer;

/**
 * Representation of a 3D Line.
 *
 */
public class AcLine extends AcEntity<AcLine> {
    /**
     * The entity type: {@value}.
     */
    public static final String ENTITY_TYPE = "LINE";

    /**
     * Property "Start Point" {@value}
     */
    public static final String PROPERTY_START_POINT = ENTITY_TYPE + ".startPoint";
    /**
     * Property "End Point" {@value}
     */
    public static final String PROPERTY_END_POINT = ENTITY_TYPE + ".endPoint";

    /**
     * The name of the AutoCAD class: {@value}.
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbLine";

    /**
     * The start point of the line.
     */
    private final Point3D startPoint = new Point3D();
    /**
     * The end point of the line.
     */
    private final Point3D endPoint = new Point3D();

    /**
     * Standard constructor.
     *
     * @param drawing drawing to be associated with
     */
    public AcLine(@NotNull Drawing drawing) {
        super(drawing);
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull final CloneContext context) {
        super.deepCopyFrom(source, context);

        final AcLine src = (AcLine) source;
        // Copies values, so the clone does not share mutable points with its source.
        startPoint.setFrom(src.startPoint);
        endPoint.setFrom(src.endPoint);
    }

    @Override
    @NotNull
    protected AcLine create(@NotNull Drawing drawing) {
        return new AcLine(drawing);
    }

    @Override
    protected boolean needsClassRegister(@NotNull final AcVersion version) {
        return false;
    }

    /**
     * Accept the specified value of the specified group code.
     *
     * @param dxfGroup the group code
     * @param value   the value associated with dxfGroup
     * @param ls      The current DXF read state
     * @return {@code true} if the value has been used. If {@code false}
     * each value not used by this implementation will be reported to the
     * current {@link DxfReadState#getLogger() logger}. Therefore the method
     * must return {@code true} e.g. also for obsolete values which are ignored,
     * but better reported to the user than just silently ignored.
     * @see #setGroup(short, String, DxfReadState)
     */
    @Override
    public boolean setGroup(final short dxfGroup, final double value, @NotNull DxfReadState ls) {
        switch (dxfGroup) {
            // Groups 10, 20 and 30 belong to the start point, and groups 11, 21 and 31 to the end
            // point.
            case 10:
            case 20:
            case 30:
                setCoordinate(startPoint, dxfGroup, value);
                return true;
            case 11:
            case 21:
            case 31:
                setCoordinate(endPoint, dxfGroup, value);
                return true;

            default:
                return super.setGroup(dxfGroup, value, ls);
        }
    }

    @Override
    public <T> void convert(@NotNull AcConverter<T> converter, T payload) {
        converter.convert(this, payload);
    }

    @Override
    public void accept(@NotNull AcEntityVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Returns the start point.
     *
     * @return the start point
     */
    @NotNull
    public final IPoint3D getStartPoint() {
        // Returns the internal point, which later setter calls and translate() change in place.
        // Callers that need a snapshot must copy it.
        return startPoint;
    }

    /**
     * Returns the end point.
     *
     * @return the end point
     */
    @NotNull
    public final IPoint3D getEndPoint() {
        return endPoint;
    }

    public void setStartPoint(@NotNull IPoint3D startPoint) {
        setStartPoint(startPoint.getX(), startPoint.getY(), startPoint.getZ());
    }

    public void setStartPoint(double x, double y) {
        // A line set through the 2D setter lies at z = 0.
        setStartPoint(x, y, 0);
    }

    public void setStartPoint(double x, double y, double z) {
        // Uses exact comparison, so a change event fires only when at least one coordinate really
        // differs.
        if (x != this.startPoint.x
            || y != this.startPoint.y
            || z != this.startPoint.z) {
            // The old value must be copied before the change. startPoint is updated in place, so
            // without the copy listeners would get the new coordinates as the old value.
            final ImmutablePoint3D oldValue = new ImmutablePoint3D(this.startPoint);
            this.startPoint.setFrom(x, y, z);
            firePropertyChange(PROPERTY_START_POINT, oldValue, this.startPoint);
        }
    }

    public void setEndPoint(@NotNull IPoint3D endPoint) {
        setEndPoint(endPoint.getX(), endPoint.getY(), endPoint.getZ());
    }

    public void setEndPoint(double x, double y) {
        setEndPoint(x, y, 0);
    }

    public void setEndPoint(double x, double y, double z) {
        if (x != this.endPoint.x
            || y != this.endPoint.y
            || z != this.endPoint.z) {
            final ImmutablePoint3D oldValue = new ImmutablePoint3D(this.endPoint);
            this.endPoint.setFrom(x, y, z);
            firePropertyChange(PROPERTY_END_POINT, oldValue, this.endPoint);
        }
    }

    @Override
    @Nullable
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter ew) throws AcException {
        // The order is fixed: preamble, start (10), end (11), upward data, then extended data.
        writePreamble(ew, true);
        ew.write(10, getStartPoint());
        ew.write(11, getEndPoint());
        writeUpward(ew);
        writeEEDAndUnknownEmbeddedObjects(ew);
    }

    @Override
    public void addBounds(@NotNull final VariableBounds3D bounds3D,
                          @NotNull final Transformation3D trafo,
                          @NotNull RayBoundsHandling rbHandling,
                          boolean reallySmall) {
        bounds3D.add(trafo.mult(this.startPoint));
        bounds3D.add(trafo.mult(this.endPoint));

        // Handle thickness
        final double th = getThickness();
        // With a nonzero thickness the line is swept along the upward direction, so both shifted
        // ends are added. For example, thickness 2, upward (0,0,1) and start (1,1,0) also add
        // (1,1,2).
        if (th != 0) {
            final IVector3D update = getUpwardDirection().mult(th);

            bounds3D.add(trafo.mult(this.startPoint.plus(update)));
            bounds3D.add(trafo.mult(this.endPoint.plus(update)));
        }
    }

    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> pc) {
        super.collectProperties(pc);

        pc.accept(ObjectPropertyInfo.get("infLINEpoint1", this.startPoint, 10));
        pc.accept(ObjectPropertyInfo.get("infLINEpoint2", this.endPoint, 11));
    }

    @Override
    public AcConverter.EntityTypeEnum getEntityTypeEnum() {
        return AcConverter.ENTITY_TYPE_LINE;
    }


    @NotNull
    public ProtoLine3D toProtoLine() {
        final ProtoLine3D result = new ProtoLine3D(2, getUpwardDirection());
        result.addVertex(getStartPoint());
        result.addVertex(getEndPoint());
        return result;
    }


    @Override
    @NotNull
    public String getEntityType() {
        return ENTITY_TYPE;
    }

    @NotNull
    @Override
    public Transformation3D getBasicInsertionTransformation() {
        return Transformation3D.IDENTITY;
    }

    /**
     * Parallel shifts the entity in 3D-space.
     * In contrast to the {@link #transformCoordinatesGlobal(Transformation3D)} method the
     * semantics of this operation are undefined if the entity has only a 2D, not 3D, representation.
     * So you might get unexpected results if applied to an entity of which the global X or Y
     * direction is aligned with the extrusion direction.
     *
     * @param dx the X part of the translation
     * @param dy the Y part of the translation
     * @param dz the Z part of the translation
     * @throws AcException if this is not possible
     */
    @Override
    public void translate(final double dx, final double dy, final double dz)
        throws AcException {
        // Moves the points directly, so unlike the setters this fires no property change events.
        this.startPoint.add(dx, dy, dz);
        this.endPoint.add(dx, dy, dz);
    }

    @Override
    public MeasurementInfo getMeasurementInfo(int requiredFlags) {
        final MeasurementInfo info = new MeasurementInfo(requiredFlags);

        if (info.isFlagSet(65536)) {
            info.addMeasurementCurve(new MeasurementLineCurve(65536, startPoint, endPoint));
        }

        if (info.isFlagSet(2)) {
            info.addMeasurementPoints(258, startPoint, endPoint);
        }

        if (info.isFlagSet(4)) {
            info.addMeasurementPoint(260, ImmutablePoint3D.getMiddlePoint(startPoint, endPoint));
        }

        // Add shapes for thickness
        final double th = getThickness();

        if (info.isFlagSet(131080) &&
            th != 0) {
            // Offset of the swept edge, the upward direction scaled by the thickness. A negative
            // thickness sweeps the other way.
            final IVector3D tv = getUpwardDirection().mult(th);
            final IPoint3D  tStartPoint = startPoint.plus(tv);
            final IPoint3D  tEndPoint   = endPoint.plus(tv);

            if (info.isFlagSet(131072)) {
                info.addMeasurementCurve(new MeasurementLineCurve(131072, tStartPoint, tEndPoint));
            }
            if (info.isFlagSet(131072)) {
                info.addMeasurementCurve(new MeasurementLineCurve(131072, startPoint, tStartPoint));
                info.addMeasurementCurve(new MeasurementLineCurve(131072, endPoint, tEndPoint));
            }

            if (info.isFlagSet(8)) {
                if (info.isFlagSet(2)) {
                    info.addMeasurementPoints(10, tStartPoint, tEndPoint);
                }
                if (info.isFlagSet(4)) {
                    info.addMeasurementPoint(12, ImmutablePoint3D.getMiddlePoint(tStartPoint, tEndPoint));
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

    // Privacy Leaks

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        return getBasicPrivacyLeakFlagsDwg();
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return getBasicPrivacyLeakFlagsDxf();
    }
}
