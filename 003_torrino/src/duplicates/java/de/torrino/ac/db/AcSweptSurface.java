/*
 * Swept-surface entity that adds two ACIS entity references, the swept curve and the sweep path,
 * plus a transformation matrix for each, to the common surface data. Reading relies on group
 * order. The AcDbSweptSurface class marker primes the swept-curve reference. Group 90 values go to
 * the swept curve until it reports its binary data complete, and to the sweep path after that.
 * Group 91 gives the path's id, and groups 40 and 41 feed the two matrices through
 * position-counting helpers kept under separate resolver keys. Writing emits the same groups in
 * that order before the parent's swept-surface data.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.Matrix4X4;
import de.torrino.trafo.Transformation3D;

public class AcSweptSurface extends AcBasicSweptSurface<AcSweptSurface> {
    public static final String ENTITY_TYPE = "SWEPTSURFACE";
    public static final String AUTOCAD_CLASS_NAME = "AcDbSweptSurface";

    /**
     * Resolver keys that keep the two matrix helpers apart, since both are registered for this
     * same object.
     */
    private static final String TAG_SWEPT_CURVE_TRANSFORM = "SWEPT_CURVE_TRANSFORM";
    private static final String TAG_SWEEP_PATH_TRANSFORM = "SWEEP_PATH_TRANSFORM";

    /**
     * Final but mutable: reading and callers change these objects in place instead of replacing
     * them.
     */
    private final @NotNull AcisEntityReference sweptCurve = new AcisEntityReference(); // group 90, 310
    private final @NotNull AcisEntityReference sweepPath = new AcisEntityReference(); // group 91

    /**
     * Start as fresh Matrix4X4 instances; without any group 40 or 41 values they keep that initial
     * state.
     */
    private final @NotNull Matrix4X4 sweptCurveTransform = new Matrix4X4(); // group 40
    private final @NotNull Matrix4X4 sweepPathTransform = new Matrix4X4(); // group 41

    public AcSweptSurface(@NotNull Drawing drawing) {
        super(drawing);
    }

    /**
     * Copies into the existing final fields with setFrom; the reference copies clone their byte
     * arrays.
     */
    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> src, @NotNull CloneContext context) {
        super.deepCopyFrom(src, context);
        sweptCurve.setFrom(((AcSweptSurface) src).sweptCurve);
        sweepPath.setFrom(((AcSweptSurface) src).sweepPath);
        sweptCurveTransform.setFrom(((AcSweptSurface) src).sweptCurveTransform);
        sweepPathTransform.setFrom(((AcSweptSurface) src).sweepPathTransform);
    }

    /**
     * Returns the live reference object rather than a copy, so a caller's edits change this
     * entity; the same holds for getSweepPath.
     */
    public @NotNull AcisEntityReference getSweptCurve() {
        return sweptCurve;
    }

    public @NotNull AcisEntityReference getSweepPath() {
        return sweepPath;
    }

    /**
     * Hands out getCopy() rather than the field itself, while the setter copies values into the
     * field with setFrom.
     */
    public @NotNull Transformation3D getSweptCurveTransform() {
        return sweptCurveTransform.getCopy();
    }

    public void setSweptCurveTransform(@NotNull Transformation3D transform) {
        sweptCurveTransform.setFrom(transform);
    }

    public @NotNull Transformation3D getSweepPathTransform() {
        return sweepPathTransform.getCopy();
    }

    public void setSweepPathTransform(@NotNull Transformation3D transform) {
        sweepPathTransform.setFrom(transform);
    }

    /**
     * On the AcDbSweptSurface subclass marker, primes the swept-curve reference for the coming
     * group 90; the marker is still passed on to the superclass.
     */
    @Override
    public boolean setGroup(short code, @NotNull String value, @NotNull DxfReadState state) {
        switch (code) {
            case 100: // class name
                if (AUTOCAD_CLASS_NAME.equals(value)) {
                    sweptCurve.prepareDxfRead();
                }
                break;
        }
        return super.setGroup(code, value, state);
    }

    /**
     * Group 90 carries both the id and the bit length of a reference, so its target depends on
     * whether the swept curve reports finished; group 91 sets the sweep path id directly.
     */
    @Override
    public boolean setGroup(short code, int value, @NotNull DxfReadState state) {
        switch (code) {
            case 90:
                if (sweptCurve.isDxfReadFinished()) {
                    sweepPath.setGroup90(this, value, state);
                } else {
                    sweptCurve.setGroup90(this, value, state);
                }

                return true;

            case 91:
                sweepPath.setEntityId(value);
                return true;
        }

        return super.setGroup(code, value, state);
    }

    /**
     * Each value of group 40 or 41 fills the next component of its own matrix, and sixteen are
     * expected per matrix.
     */
    @Override
    public boolean setGroup(short code, double value, @NotNull DxfReadState state) {
        switch (code) {
            case 40:
                updateMatrix(state, TAG_SWEPT_CURVE_TRANSFORM, sweptCurveTransform, value);
                return true;
            case 41:
                updateMatrix(state, TAG_SWEEP_PATH_TRANSFORM, sweepPathTransform, value);
                return true;
        }
        return super.setGroup(code, value, state);
    }

    /**
     * The order matters for reading back: marker, swept curve (id under 90), sweep path (id under
     * 91), the 40 and 41 matrices, then the parent's data.
     */
    @Override
    protected void writeSurfaceData(@NotNull ExtendedDxfWriter wr) throws AcException {
        wr.write(100, AUTOCAD_CLASS_NAME);
        sweptCurve.write(wr, 90);
        sweepPath.write(wr, 91);
        writeMatrix(wr, 40, sweptCurveTransform);
        writeMatrix(wr, 41, sweepPathTransform);
        super.writeSurfaceData(wr);
    }

    @Override
    protected @NotNull AcSweptSurface create(@NotNull Drawing drawing) {
        return new AcSweptSurface(drawing);
    }

    @Override
    public void accept(@NotNull AcEntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D transform, @NotNull RayBoundsHandling multiRay, boolean treat3DFacesAnd2DSolidsAsRectangles) {
        // TODO: Implement!
    }

    /**
     * This entity cannot be moved; any call throws AcException with the entity type.
     */
    @Override
    public void translate(double dx, double dy, double dz) throws AcException {
        throw new AcException("err!NoTranslation", ENTITY_TYPE);
    }

    @Override
    public @NotNull String getEntityType() {
        return ENTITY_TYPE;
    }

    @Override
    public @Nullable AcConverter.EntityTypeEnum getEntityTypeEnum() {
        return AcConverter.ENTITY_TYPE_SWEPTSURFACE;
    }

    @Override
    public <S> void convert(@NotNull AcConverter<S> converter, S context) {
        converter.convert(this, context);
    }

    @Override
    public @Nullable String getAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }
}
