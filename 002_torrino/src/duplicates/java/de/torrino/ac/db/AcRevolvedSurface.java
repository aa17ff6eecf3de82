/*
 * Holds the data of a revolved surface and maps it to and from DXF groups: the revolved entity
 * reference, axis point and direction, revolve and start angles, the revolved entity's transform,
 * draft data and two flags. The short, int, double, long and byte[] setGroup overloads all first
 * offer the group to a ClassData kept in the DxfReadState under one key. That object is created
 * when group 90 arrives and is dropped at the first group it does not accept. writeSurfaceData
 * emits the same group codes that reading consumes. Bounds are not computed, and translate throws.
 */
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
 * Revolved Surfaces.
 */
public class AcRevolvedSurface extends AcSurfaceBase<AcRevolvedSurface> {
    public static final String ENTITY_TYPE = "REVOLVEDSURFACE";
    public static final String AUTOCAD_CLASS_NAME = "AcDbRevolvedSurface";

    /**
     * Read-state key shared by every setGroup overload, so one pending ClassData receives its
     * groups whatever their value type.
     */
    private static final String TAG_CLASS_DATA = "REVOLVED_SURFACE.CLASS_DATA";

    @NotNull
    private final AcisEntityReference revolvedEntity = new AcisEntityReference();
    private final Point3D axisPoint = new Point3D();
    /**
     * Defaults: the axis runs along Z, the revolve angle is a full circle and the start angle is
     * zero.
     */
    private final Vector3D axisVector = new Vector3D(IVector3D.Z_AXIS);
    @NotNull
    private Angle revolveAngle = Angle.FULL_CIRCLE_RADIANS;
    @NotNull
    private Angle startAngle = Angle.ZERO_RADIANS;
    @NotNull
    private final Matrix4X4 revolvedEntityTransform = new Matrix4X4();
    @NotNull
    private final DraftInfo draftInfo = new DraftInfo();
    private boolean solid;
    private boolean closeToAxis;

    public AcRevolvedSurface(@NotNull Drawing drawing) {
        super(drawing);
    }

    /**
     * Each mutable holder is filled through setFrom into this object's own final field. The angles
     * are assigned by reference.
     */
    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext context) {
        super.deepCopyFrom(source, context);
        AcRevolvedSurface source2 = (AcRevolvedSurface) source;
        revolvedEntity.setFrom(source2.revolvedEntity);
        axisPoint.setFrom(source2.axisPoint);
        axisVector.setFrom(source2.axisVector);
        revolveAngle = source2.revolveAngle;
        startAngle = source2.startAngle;
        revolvedEntityTransform.setFrom(source2.revolvedEntityTransform);
        draftInfo.setFrom(source2.draftInfo);
        solid = source2.solid;
        closeToAxis = source2.closeToAxis;
    }

    /**
     * Returns the stored reference itself, so changes made through it affect this surface;
     * getDraftInfo behaves the same way.
     */
    @NotNull
    public AcisEntityReference getRevolvedEntity() {
        return revolvedEntity;
    }

    /**
     * Returns getCopy() instead of the field. The vector and transform getters do the same, and
     * their setters write into the fields with setFrom.
     */
    @NotNull
    public IPoint3D getAxisPoint() {
        return axisPoint.getCopy();
    }

    public void setAxisPoint(@NotNull IPoint3D axisPoint) {
        this.axisPoint.setFrom(axisPoint);
    }

    @NotNull
    public IVector3D getAxisVector() {
        return axisVector.getCopy();
    }

    /**
     * Setter for the axis vector read by getAxisVector and written under code 11.
     */
    public void setAcisVector(@NotNull IVector3D axisVector) {
        this.axisVector.setFrom(axisVector);
    }

    @NotNull
    public Angle getRevolveAngle() {
        return revolveAngle;
    }

    public void setRevolveAngle(@NotNull Angle revolveAngle) {
        this.revolveAngle = revolveAngle;
    }

    @NotNull
    public Angle getStartAngle() {
        return startAngle;
    }

    public void setStartAngle(@NotNull Angle startAngle) {
        this.startAngle = startAngle;
    }

    @NotNull
    public Transformation3D getRevolvedEntityTransform() {
        return revolvedEntityTransform.getCopy();
    }

    public void setRevolvedEntityTransform(@NotNull Transformation3D revolvedEntityTransform) {
        this.revolvedEntityTransform.setFrom(revolvedEntityTransform);
    }

    @NotNull
    public DraftInfo getDraftInfo() {
        return draftInfo;
    }

    public boolean isSolid() {
        return solid;
    }

    public void setSolid(boolean solid) {
        this.solid = solid;
    }

    public boolean isCloseToAxis() {
        return closeToAxis;
    }

    public void setCloseToAxis(boolean closeToAxis) {
        this.closeToAxis = closeToAxis;
    }

    @Override
    public boolean setGroup(short code, @NotNull String value, @NotNull DxfReadState dxfReadState) {
        // Only the subclass marker naming this class prepares the revolved entity reference for a
        // new read. Every group, the marker included, still goes on to the superclass.
        switch (code) {
            case 100:
                if (AUTOCAD_CLASS_NAME.equals(value)) revolvedEntity.prepareDxfRead();
                break;
            default:
                break;
        }
        return super.setGroup(code, value, dxfReadState);
    }

    @Override
    public boolean setGroup(short code, short value, @NotNull DxfReadState dxfReadState) {
        // If the pending class data accepts this code, the group is its own. Otherwise its section
        // has ended, so it is removed, and the group is handled as an ordinary group below.
        ClassData classData = dxfReadState.getTemporaryData(TAG_CLASS_DATA, ClassData.class);
        if (classData != null) {
            if (classData.acceptsGroup(code)) {
                return classData.setGroup(code, value, dxfReadState);
            }
            dxfReadState.removeTemporaryData(TAG_CLASS_DATA);
        }
        switch (code) {
            case 290:
                // Any non-zero short counts as true, for example 1 gives true and 0 gives false.
                // The same rule applies to 291.
                solid = value != 0;
                return true;
            case 291:
                closeToAxis = value != 0;
                return true;
            default:
                return super.setGroup(code, value, dxfReadState);
        }
    }

    @Override
    public boolean setGroup(short code, int value, @NotNull DxfReadState dxfReadState) {
        ClassData classData = dxfReadState.getTemporaryData(TAG_CLASS_DATA, ClassData.class);
        if (classData != null) {
            if (classData.acceptsGroup(code)) {
                return classData.setGroup(code, value, dxfReadState);
            }
            dxfReadState.removeTemporaryData(TAG_CLASS_DATA);
        }
        switch (code) {
            case 90:
                // Group 90 carries the class ID. A ClassData is stored only when the reference
                // returns one, so later groups are routed to it until it rejects one.
                classData = revolvedEntity.setClassIDDxfRead(value);
                if (classData != null) dxfReadState.setTemporaryData(TAG_CLASS_DATA, classData);
                return true;
            default:
                return super.setGroup(code, value, dxfReadState);
        }
    }

    @Override
    public boolean setGroup(short code, double value, @NotNull DxfReadState dxfReadState) {
        ClassData classData = dxfReadState.getTemporaryData(TAG_CLASS_DATA, ClassData.class);
        if (classData != null) {
            if (classData.acceptsGroup(code)) {
                return classData.setGroup(code, value, dxfReadState);
            }
            dxfReadState.removeTemporaryData(TAG_CLASS_DATA);
        }
        switch (code) {
            case 10:
            case 20:
            case 30:
                // setCoordinate picks the x, y or z component from the code's tens digit, for
                // example 20 sets y. Codes 11, 21 and 31 fill the axis vector the same way.
                setCoordinate(axisPoint, code, value);
                return true;
            case 11:
            case 21:
            case 31:
                setCoordinate(axisVector, code, value);
                return true;
            case 40:
                // Angles are read as radians, matching writeFloat(40, revolveAngle.radians()) on
                // output.
                revolveAngle = Angle.radians(value);
                return true;
            case 41:
                startAngle = Angle.radians(value);
                return true;
            case 42:
                // Each group 42 value is passed with the read state and a key to updateMatrix.
                // writeMatrix uses the same code 42 for output.
                updateMatrix(dxfReadState, "REVOLVED_SURFACE_TRANSFORM", revolvedEntityTransform, value);
                return true;
            case 43:
                // Codes 43 to 46 fill the draft info, the same run that draftInfo.write starts at
                // 43.
                draftInfo.setAngle(Angle.radians(value));
                return true;
            case 44:
                draftInfo.setStartDistance(value);
                return true;
            case 45:
                draftInfo.setEndDistance(value);
                return true;
            case 46:
                draftInfo.setTwistAngle(Angle.radians(value));
                return true;
            default:
                return super.setGroup(code, value, dxfReadState);
        }
    }

    /**
     * No long group belongs to this class, so after the class-data check every one goes to the
     * superclass. The byte[] overload below works the same way.
     */
    @Override
    public boolean setGroup(short code, long value, @NotNull DxfReadState dxfReadState) {
        ClassData classData = dxfReadState.getTemporaryData(TAG_CLASS_DATA, ClassData.class);
        if (classData != null) {
            if (classData.acceptsGroup(code)) {
                return classData.setGroup(code, value, dxfReadState);
            }
            dxfReadState.removeTemporaryData(TAG_CLASS_DATA);
        }
        return super.setGroup(code, value, dxfReadState);
    }

    @Override
    public boolean setGroup(short code, @NotNull byte[] value, @NotNull DxfReadState dxfReadState) {
        ClassData classData = dxfReadState.getTemporaryData(TAG_CLASS_DATA, ClassData.class);
        if (classData != null) {
            if (classData.acceptsGroup(code)) {
                return classData.setGroup(code, value, dxfReadState);
            }
            dxfReadState.removeTemporaryData(TAG_CLASS_DATA);
        }
        return super.setGroup(code, value, dxfReadState);
    }

    /**
     * The order matters. The marker 100 comes first because reading it resets the reference, and
     * 90 must precede any class-data groups that read back into the ClassData it creates.
     */
    @Override
    protected void writeSurfaceData(@NotNull ExtendedDxfWriter output) throws AcException {
        output.write(100, AUTOCAD_CLASS_NAME);
        revolvedEntity.write(output, 90);
        output.write(10, axisPoint);
        output.write(11, axisVector);
        output.writeFloat(40, revolveAngle.radians());
        output.writeFloat(41, startAngle.radians());
        writeMatrix(output, 42, revolvedEntityTransform);
        draftInfo.write(output, 43);
        output.write(290, solid);
        output.write(291, closeToAxis);
    }

    /**
     * Returns a surface with default field values for the given drawing.
     */
    @Override
    @NotNull
    protected AcRevolvedSurface create(@NotNull Drawing drawing) {
        return new AcRevolvedSurface(drawing);
    }

    /**
     * For an object implementing {@link de.torrino.ac.db.AcRevolvedSurface} instance this method returns
     * a string representing the entity type.
     * <br>For instance 'ARC' or 'CIRCLE'...
     *
     * @return the entity type
     */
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

    /**
     * Double dispatch that calls the converter's overload for this type with the caller's
     * parameter. accept below does the same for visitors.
     */
    @Override
    public <S> void convert(@NotNull AcConverter<S> con, S param) {
        con.convert(this, param);
    }

    @Override
    @Nullable
    public String getAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    /**
     * Ask an entity for the bounds of a single geometry entity within all by ray possible bounds.
     *
     * @param result    the variable 3d-bounds into which the bounds of the entity are added
     * @param transform the transformation to be applied to the base entity
     * @param brh       how to treat ray like entities
     * @param fit       fit flag
     */
    @Override
    public void addBounds(@NotNull VariableBounds3D result, @NotNull Transformation3D transform,
                          @NotNull RayBoundsHandling brh, boolean fit) {
        // bounds are not calculated for revolved surfaces
    }

    /**
     * Revolved surfaces cannot be moved this way. Every call throws an AcException carrying the
     * message key and the entity type.
     */
    @Override
    public void translate(double x, double y, double z) throws AcException {
        throw new AcException("err!NoTranslation", ENTITY_TYPE);
    }

    @Override
    public void accept(@NotNull AcEntityVisitor entityVisitor) {
        entityVisitor.visit(this);
    }
}
