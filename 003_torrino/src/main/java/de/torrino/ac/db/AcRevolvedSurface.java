package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Angle;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Matrix4X4;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector3D;

/**
 * Revolved surface entity. Defaults: the axis runs along Z through the origin, the revolve angle
 * is a full circle and the start angle is zero. The point, vector, transform and draft info are
 * held as mutable members and are only ever filled in place.
 */
public class AcRevolvedSurface extends AcSurfaceBase<AcRevolvedSurface> {
    /**
     * The ENTITY_TYPE for the AcRevolvedSurface.
     */
    public static final String ENTITY_TYPE = "REVOLVEDSURFACE";

    /**
     * The AutoCAD class name.
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbRevolvedSurface";
    private static final String TAG_CLASS_DATA = "REVOLVED_SURFACE.CLASS_DATA";

    /**
     * The AcRevolvedSurface revolvedEntity.
     */
    @NotNull
    private final AcisEntityReference revolvedEntity = new AcisEntityReference();

    /**
     * The AcRevolvedSurface axisPoint.
     */
    private final Point3D axisPoint = new Point3D();

    /**
     * The AcRevolvedSurface axisVector.
     */
    private final Vector3D axisVector = new Vector3D(IVector3D.Z_AXIS);

    /**
     * The AcRevolvedSurface revolveAngle.
     */
    @NotNull
    private Angle revolveAngle = Angle.FULL_CIRCLE_RADIANS;

    /**
     * The AcRevolvedSurface startAngle.
     */
    @NotNull
    private Angle startAngle = Angle.ZERO_RADIANS;

    /**
     * The AcRevolvedSurface revolvedEntityTransform.
     */
    @NotNull
    private final Matrix4X4 revolvedEntityTransform = new Matrix4X4();

    /**
     * The AcRevolvedSurface draftInfo.
     */
    @NotNull
    private final DraftInfo draftInfo = new DraftInfo();

    /**
     * The AcRevolvedSurface solid.
     */
    private boolean solid;

    /**
     * The AcRevolvedSurface closeToAxis.
     */
    private boolean closeToAxis;

    /**
     * Creates a new AcRevolvedSurface in the given drawing.
     *
     * @param drawing The drawing this entity is associated with.
     */
    public AcRevolvedSurface(@NotNull Drawing drawing) {
        super(drawing);
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext ctx) {
        super.deepCopyFrom(source, ctx);
        // The cast assumes the source is an AcRevolvedSurface; any other type fails here with a
        // ClassCastException.
        AcRevolvedSurface other = (AcRevolvedSurface) source;
        // Mutable members are filled via setFrom, so the clone and the source never share the
        // point, vector, matrix, draft info or reference objects.
        this.revolvedEntity.setFrom(other.revolvedEntity);
        this.axisPoint.setFrom(other.axisPoint);
        this.axisVector.setFrom(other.axisVector);
        this.revolveAngle = other.revolveAngle;
        this.startAngle = other.startAngle;
        this.revolvedEntityTransform.setFrom(other.revolvedEntityTransform);
        this.draftInfo.setFrom(other.draftInfo);
        this.solid = other.solid;
        this.closeToAxis = other.closeToAxis;
    }

    /**
     * Gets the revolvedEntity reference.
     *
     * @return the AcRevolvedSurface revolvedEntity.
     */
    @NotNull
    public AcisEntityReference getRevolvedEntity() {
        // Returns the live reference, so changes made through it act on this entity.
        return this.revolvedEntity;
    }

    /**
     * Gets the axisPoint.
     * Returns a copy of the axisPoint field.
     *
     * @return a copy of the AcRevolvedSurface axisPoint.
     */
    @NotNull
    public IPoint3D getAxisPoint() {
        // A copy is handed out, so callers cannot move the axis without going through the setter.
        return axisPoint.getCopy();
    }

    /**
     * Sets the axisPoint.
     *
     * @param axisPoint the AcRevolvedSurface axisPoint.
     */
    public void setAxisPoint(@NotNull IPoint3D axisPoint) {
        this.axisPoint.setFrom(axisPoint);
    }

    /**
     * Gets the axisVector.
     * Returns a copy of the axisVector field.
     *
     * @return a copy of the AcRevolvedSurface axisVector.
     */
    @NotNull
    public IVector3D getAxisVector() {
        return axisVector.getCopy();
    }

    /**
     * Sets the axisVector.
     *
     * @param axisVector the AcRevolvedSurface axisVector.
     */
    public void setAcisVector(@NotNull IVector3D axisVector) {
        // Only the components are taken over; the passed vector is not kept.
        this.axisVector.setFrom(axisVector);
    }

    /**
     * Gets the revolveAngle.
     *
     * @return the AcRevolvedSurface revolveAngle.
     */
    @NotNull
    public Angle getRevolveAngle() {
        return this.revolveAngle;
    }

    /**
     * Sets the revolveAngle.
     *
     * @param revolveAngle the AcRevolvedSurface revolveAngle.
     */
    public void setRevolveAngle(@NotNull Angle revolveAngle) {
        this.revolveAngle = revolveAngle;
    }

    /**
     * Gets the startAngle.
     *
     * @return the AcRevolvedSurface startAngle.
     */
    @NotNull
    public Angle getStartAngle() {
        return this.startAngle;
    }

    /**
     * Sets the startAngle.
     *
     * @param startAngle the AcRevolvedSurface startAngle.
     */
    public void setStartAngle(@NotNull Angle startAngle) {
        this.startAngle = startAngle;
    }

    /**
     * Gets the revolvedEntityTransform.
     * Returns a copy of the revolvedEntityTransform.
     *
     * @return a copy of the AcRevolvedSurface revolvedEntityTransform.
     */
    @NotNull
    public Transformation3D getRevolvedEntityTransform() {
        // A copy, so the internal matrix is only changed through the setter or by reading.
        return this.revolvedEntityTransform.getCopy();
    }

    /**
     * Sets the revolvedEntityTransform.
     *
     * @param revolvedEntityTransform the AcRevolvedSurface revolvedEntityTransform.
     */
    public void setRevolvedEntityTransform(@NotNull Transformation3D revolvedEntityTransform) {
        this.revolvedEntityTransform.setFrom(revolvedEntityTransform);
    }

    /**
     * Gets the draftInfo.
     *
     * @return the AcRevolvedSurface draftInfo.
     */
    @NotNull
    public DraftInfo getDraftInfo() {
        // Returns the live draft info, so changes made through it act on this entity.
        return this.draftInfo;
    }

    /**
     * Gets the solid.
     *
     * @return the AcRevolvedSurface solid.
     */
    public boolean isSolid() {
        return this.solid;
    }

    /**
     * Sets the solid.
     *
     * @param solid the AcRevolvedSurface solid.
     */
    public void setSolid(boolean solid) {
        this.solid = solid;
    }

    /**
     * Gets the closeToAxis.
     *
     * @return the AcRevolvedSurface closeToAxis.
     */
    public boolean isCloseToAxis() {
        return this.closeToAxis;
    }

    /**
     * Sets the closeToAxis.
     *
     * @param closeToAxis the AcRevolvedSurface closeToAxis.
     */
    public void setCloseToAxis(boolean closeToAxis) {
        this.closeToAxis = closeToAxis;
    }

    @Override
    public boolean setGroup(short code, @NotNull String value, @NotNull DxfReadState drs) {
        final AcSurfaceBase.ClassData classData = acceptingClassData(code, drs);
        if (classData != null) {
            return classData.setGroup(code, value, drs);
        }
        switch(code) {
        case 100:
            // This subclass marker opens this entity's own data, so the ACIS reference is prepared
            // before its group 90 values arrive.
            if (AUTOCAD_CLASS_NAME.equals(value)) {
                this.revolvedEntity.prepareDxfRead();
            }
            break;
        default:
            break;
        }
        // Every string group, including this class's marker, is still passed on to the base class.
        return super.setGroup(code, value, drs);
    }

    @Override
    public boolean setGroup(short code, short value, @NotNull DxfReadState drs) {
        final AcSurfaceBase.ClassData classData = acceptingClassData(code, drs);
        if (classData != null) {
            return classData.setGroup(code, value, drs);
        }
        switch(code) {
        case 290:
            // Any nonzero value counts as true.
            this.solid = (value != 0);
            return true;
        case 291:
            this.closeToAxis = (value != 0);
            return true;
        default:
            return super.setGroup(code, value, drs);
        }
    }

    @Override
    public boolean setGroup(short code, int value, @NotNull DxfReadState drs) {
        final AcSurfaceBase.ClassData classData = acceptingClassData(code, drs);
        if (classData != null) {
            return classData.setGroup(code, value, drs);
        }
        switch(code) {
        case 90:
            // The class ID; the class data it creates takes the groups that follow.
            final AcSurfaceBase.ClassData newClassData = this.revolvedEntity.setClassIDDxfRead(value);
            if (newClassData != null) {
                drs.setTemporaryData(TAG_CLASS_DATA, newClassData);
            }
            return true;
        default:
            return super.setGroup(code, value, drs);
        }
    }

    @Override
    public boolean setGroup(short code, long value, @NotNull DxfReadState drs) {
        final AcSurfaceBase.ClassData classData = acceptingClassData(code, drs);
        if (classData != null) {
            return classData.setGroup(code, value, drs);
        }
        return super.setGroup(code, value, drs);
    }

    @Override
    public boolean setGroup(short code, @NotNull byte[] value, @NotNull DxfReadState drs) {
        final AcSurfaceBase.ClassData classData = acceptingClassData(code, drs);
        if (classData != null) {
            return classData.setGroup(code, value, drs);
        }
        return super.setGroup(code, value, drs);
    }

    @Override
    public boolean finishRead(@NotNull DxfReadState drs) {
        return this.revolvedEntity.finishRead(drs) & super.finishRead(drs);
    }

    /**
     * The class data remembered from the last group 90 takes every group it accepts; the first
     * group it rejects ends it.
     */
    @Nullable
    private AcSurfaceBase.ClassData acceptingClassData(short code, @NotNull DxfReadState drs) {
        final AcSurfaceBase.ClassData classData = drs.getTemporaryData(TAG_CLASS_DATA, AcSurfaceBase.ClassData.class);
        if (classData != null) {
            if (classData.acceptsGroup(code)) {
                return classData;
            }
            drs.removeTemporaryData(TAG_CLASS_DATA);
        }
        return null;
    }

    @Override
    public boolean setGroup(short code, double value, @NotNull DxfReadState drs) {
        final AcSurfaceBase.ClassData classData = acceptingClassData(code, drs);
        if (classData != null) {
            return classData.setGroup(code, value, drs);
        }
        switch(code) {
        case 10:
        case 20:
        case 30:
            // The axis point arrives as separate x, y and z groups 10, 20 and 30. The axis vector
            // likewise uses 11, 21 and 31.
            setCoordinate(this.axisPoint, code, value);
            return true;
        case 11:
        case 21:
        case 31:
            setCoordinate(this.axisVector, code, value);
            return true;
        case 40:
            // Both angles are stored in the file as radians.
            this.revolveAngle = Angle.radians(value);
            return true;
        case 41:
            this.startAngle = Angle.radians(value);
            return true;
        case 42:
            // The whole transform is written under code 42, so each 42 value read is passed to
            // updateMatrix to fill the matrix step by step.
            updateMatrix(drs, "REVOLVED_SURFACE_TRANSFORM", this.revolvedEntityTransform, value);
            return true;
        case 43:
            // Codes 43 to 46 are the draft info, matching draftInfo.write(edw, 43).
            this.draftInfo.setAngle(Angle.radians(value));
            return true;
        case 44:
            this.draftInfo.setStartDistance(value);
            return true;
        case 45:
            this.draftInfo.setEndDistance(value);
            return true;
        case 46:
            this.draftInfo.setTwistAngle(Angle.radians(value));
            return true;
        default:
            return super.setGroup(code, value, drs);
        }
    }

    @Override
    protected void writeSurfaceData(@NotNull ExtendedDxfWriter edw) throws AcException {
        // The marker comes first so that a reader prepares the ACIS reference before the group 90
        // data that follows.
        edw.write(100, AUTOCAD_CLASS_NAME);
        revolvedEntity.write(edw, 90);
        edw.write(10, this.axisPoint);
        edw.write(11, this.axisVector);
        edw.writeFloat(40, this.revolveAngle.radians());
        edw.writeFloat(41, this.startAngle.radians());
        writeMatrix(edw, 42, this.revolvedEntityTransform);
        // Draft info is written from code 43 onward and read back through codes 43 to 46.
        this.draftInfo.write(edw, 43);
        edw.write(290, this.solid);
        edw.write(291, this.closeToAxis);
    }

    @Override
    @NotNull
    protected AcRevolvedSurface create(@NotNull Drawing drawing) {
        return new AcRevolvedSurface(drawing);
    }

    @Override
    @NotNull
    public String getEntityType() {
        return ENTITY_TYPE;
    }

    @Override
    @Nullable
    public AcConverter.EntityTypeEnum getEntityTypeEnum() {
        return AcConverter.ENTITY_TYPE_REVOLVEDSURFACE;
    }

    @Override
    public <S> void convert(@NotNull AcConverter<S> converter, S state) {
        converter.convert(this, state);
    }

    @Override
    @Nullable
    public String getAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    @Override
    public void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D trafo, @NotNull RayBoundsHandling rayBoundsHandling, boolean isPaperspace) {
        // TODO what should we do here?
    }

    @Override
    public void translate(double dx, double dy, double dz) throws AcException {
        // A revolved surface cannot be translated; this method always throws.
        throw new AcException("err!NoTranslation", ENTITY_TYPE);
    }

    @Override
    public void accept(@NotNull AcEntityVisitor visitor) {
        visitor.visit(this);
    }
}
