/*
 * Models a swept-surface entity that holds two ACIS entity references, the swept curve and the
 * sweep path, each with its own 4x4 matrix, on top of the data handled by the base swept-surface
 * class. DXF input arrives one group at a time through the setGroup overloads. While a ClassData
 * is parked in the read state, it gets each group first, until it meets a code it does not accept.
 * Group 100 with the class name prepares the curve reference. Groups 90 and 91 set class IDs and
 * may park a new ClassData. Groups 40 and 41 feed the two matrices. Writing emits the same groups
 * in the same order, and finishRead then completes both references.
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

/**
 * (SweptSurface) represents a swept surface.
 * <p>
 * The swept curve and the sweep path are kept as ACIS entity references, each with its own transformation.
 * </p>
 */
@SuppressWarnings("unused")
public class AcSweptSurface extends AcBasicSweptSurface<AcSweptSurface> {

    public static final String ENTITY_TYPE = "SWEPTSURFACE";
    public static final String AUTOCAD_CLASS_NAME = "AcDbSweptSurface";
    /**
     * Passed to updateMatrix with the read state, one tag for each matrix, so that values for the
     * two matrices are kept apart.
     */
    private static final String TAG_SWEPT_CURVE_TRANSFORM = "SWEPT_CURVE_TRANSFORM";
    private static final String TAG_SWEEP_PATH_TRANSFORM = "SWEEP_PATH_TRANSFORM";
    /**
     * Key under which a pending ClassData is kept in the DxfReadState between setGroup calls.
     */
    private static final String TAG_CLASS_DATA = "SWEPT_SURFACE.CLASS_DATA";

    /**
     * ACIS reference to the swept curve.
     */
    @NotNull
    private final AcSurfaceBase.AcisEntityReference sweptCurve = new AcisEntityReference();
    /**
     * ACIS reference to the sweep path.
     */
    @NotNull
    private final AcSurfaceBase.AcisEntityReference sweepPath = new AcisEntityReference();

    // the transforms for the two curves above
    @NotNull
    private final Matrix4X4 sweptCurveTransform = new Matrix4X4();
    @NotNull
    private final Matrix4X4 sweepPathTransform = new Matrix4X4();

    public AcSweptSurface(@NotNull final Drawing drawing) {
        super(drawing);
    }

    /**
     * Values are set into this object's own final reference and matrix instances with setFrom; the
     * fields themselves are never reassigned.
     */
    @Override
    protected void deepCopyFrom(@NotNull final AcHandledObject<?> original, @NotNull final CloneContext context) {
        super.deepCopyFrom(original, context);
        final AcSweptSurface temp = (AcSweptSurface) original;
        sweptCurve.setFrom(temp.sweptCurve);
        sweepPath.setFrom(temp.sweepPath);
        sweptCurveTransform.setFrom(temp.sweptCurveTransform);
        sweepPathTransform.setFrom(temp.sweepPathTransform);
    }

    /**
     * Returns the held reference object itself, so changes made through it act on this entity.
     */
    @NotNull
    public AcisEntityReference getSweptCurve() {
        return sweptCurve;
    }

    @NotNull
    public AcisEntityReference getSweepPath() {
        return sweepPath;
    }

    @NotNull
    public Transformation3D getSweptCurveTransform() {
        return sweptCurveTransform.getCopy();
    }

    /**
     * Writes into the held matrix with setFrom, because the field is final and cannot be replaced.
     */
    public void setSweptCurveTransform(@NotNull Transformation3D sweptCurveTransform) {
        this.sweptCurveTransform.setFrom(sweptCurveTransform);
    }

    @NotNull
    public Transformation3D getSweepPathTransform() {
        return sweepPathTransform.getCopy();
    }

    public void setSweepPathTransform(@NotNull Transformation3D sweepPathTransform) {
        this.sweepPathTransform.setFrom(sweepPathTransform);
    }

    /**
     * Each overload starts the same way. A parked ClassData takes every group it accepts. The
     * first group it rejects removes it, and that group and all later ones are then handled by
     * this entity and its base class.
     */
    @Override
    public boolean setGroup(final short code, @NotNull final String value, @NotNull final DxfReadState state) {
        final ClassData temp = state.getTemporaryData(TAG_CLASS_DATA, ClassData.class);
        if (temp != null) {
            if (temp.acceptsGroup(code)) {
                return temp.setGroup(code, value, state);
            }
            state.removeTemporaryData(TAG_CLASS_DATA);
        }
        switch (code) {
            case 100:
                // The subclass marker starts this entity's own groups, so the curve reference is
                // prepared before its group 90 can arrive.
                if (AUTOCAD_CLASS_NAME.equals(value)) {
                    sweptCurve.prepareDxfRead();
                }
                break;
        }
        // The marker is also passed to the base class, so it can still see group 100.
        return super.setGroup(code, value, state);
    }

    @Override
    public boolean setGroup(final short code, final int value, @NotNull final DxfReadState state) {
        final ClassData temp = state.getTemporaryData(TAG_CLASS_DATA, ClassData.class);
        if (temp != null) {
            if (temp.acceptsGroup(code)) {
                return temp.setGroup(code, value, state);
            }
            state.removeTemporaryData(TAG_CLASS_DATA);
        }
        switch (code) {
            // Group 90 can appear twice. It goes to the curve until the curve has read a class ID,
            // and to the path after that. For example, the sequence 90, 90 sets the curve and then
            // the path, while the sequence 90, 91 reaches the path through case 91.
            case 90: {
                final ClassData classData;
                if (sweptCurve.hasReadClassID()) {
                    classData = sweepPath.setClassIDDxfRead(value);
                } else {
                    classData = sweptCurve.setClassIDDxfRead(value);
                }
                // A non-null ClassData means the following groups belong to it, so it is parked
                // for the next setGroup calls. The group counts as consumed either way.
                if (classData != null) {
                    state.setTemporaryData(TAG_CLASS_DATA, classData);
                }
                return true;
            }
            case 91: {
                final ClassData classData = sweepPath.setClassIDDxfRead(value);
                if (classData != null) {
                    state.setTemporaryData(TAG_CLASS_DATA, classData);
                }
                return true;
            }
        }
        return super.setGroup(code, value, state);
    }

    @Override
    public boolean setGroup(final short code, final double value, @NotNull final DxfReadState state) {
        final ClassData temp = state.getTemporaryData(TAG_CLASS_DATA, ClassData.class);
        if (temp != null) {
            if (temp.acceptsGroup(code)) {
                return temp.setGroup(code, value, state);
            }
            state.removeTemporaryData(TAG_CLASS_DATA);
        }
        switch (code) {
            // Each group 40 or 41 hands a single value to updateMatrix, together with the tag and
            // matrix for the curve or the path.
            case 40:
                updateMatrix(state, TAG_SWEPT_CURVE_TRANSFORM, sweptCurveTransform, value);
                return true;
            case 41:
                updateMatrix(state, TAG_SWEEP_PATH_TRANSFORM, sweepPathTransform, value);
                return true;
        }
        return super.setGroup(code, value, state);
    }

    @Override
    public boolean setGroup(final short code, final short value, @NotNull final DxfReadState state) {
        final ClassData temp = state.getTemporaryData(TAG_CLASS_DATA, ClassData.class);
        if (temp != null) {
            if (temp.acceptsGroup(code)) {
                return temp.setGroup(code, value, state);
            }
            state.removeTemporaryData(TAG_CLASS_DATA);
        }
        return super.setGroup(code, value, state);
    }

    @Override
    public boolean setGroup(final short code, final long value, @NotNull final DxfReadState state) {
        final ClassData temp = state.getTemporaryData(TAG_CLASS_DATA, ClassData.class);
        if (temp != null) {
            if (temp.acceptsGroup(code)) {
                return temp.setGroup(code, value, state);
            }
            state.removeTemporaryData(TAG_CLASS_DATA);
        }
        return super.setGroup(code, value, state);
    }

    @Override
    public boolean setGroup(final short code, @NotNull final byte[] value, @NotNull final DxfReadState state) {
        final ClassData temp = state.getTemporaryData(TAG_CLASS_DATA, ClassData.class);
        if (temp != null) {
            if (temp.acceptsGroup(code)) {
                return temp.setGroup(code, value, state);
            }
            state.removeTemporaryData(TAG_CLASS_DATA);
        }
        return super.setGroup(code, value, state);
    }

    @Override
    protected void writeSurfaceData(@NotNull final ExtendedDxfWriter writer) throws AcException {
        // The order matches what setGroup expects: the marker first so the curve is prepared, then
        // the curve on 90, the path on 91, the matrices on 40 and 41, and the base data last.
        writer.write(100, AUTOCAD_CLASS_NAME);
        sweptCurve.write(writer, 90);
        sweepPath.write(writer, 91);
        writeMatrix(writer, 40, sweptCurveTransform);
        writeMatrix(writer, 41, sweepPathTransform);
        super.writeSurfaceData(writer);
    }

    @Override
    public boolean finishRead(@NotNull final DxfReadState state) {
        // The non-short-circuit & runs all three finishRead calls even when one of them fails. The
        // result is true only if every call succeeds.
        return sweptCurve.finishRead(state) & sweepPath.finishRead(state) & super.finishRead(state);
    }

    // ==============================================================
    // ==== AcEntity methods ========================================
    // ==============================================================

    @Override
    @NotNull
    protected AcSweptSurface create(@NotNull final Drawing drawing) {
        return new AcSweptSurface(drawing);
    }

    /**
     * Adds nothing, so the result bounds are left as they were.
     */
    @Override
    public void addBounds(@NotNull final VariableBounds3D result, @NotNull final Transformation3D mat, @NotNull final RayBoundsHandling rayBoundsHandling, final boolean viewCorrect) {
        // no bounds contributed
    }

    @Override
    public void translate(final double x, final double y, final double z) throws AcException {
        // Every translation request fails with this error key and the entity type.
        throw new AcException("err!NoTranslation", ENTITY_TYPE);
    }

    /**
     * Gets the entity type ("SWEPTSURFACE").
     *
     * @return the entity type
     */
    @Override
    @NotNull
    public String getEntityType() {
        return ENTITY_TYPE;
    }

    /**
     * Gets the entity type enum
     *
     * @return the entity type enum
     */
    @Nullable
    @Override
    public AcConverter.EntityTypeEnum getEntityTypeEnum() {
        return AcConverter.ENTITY_TYPE_SWEPTSURFACE;
    }

    // ==============================================================
    // ==== AcObject methods ========================================
    // ==============================================================

    @Override
    public void accept(@NotNull AcEntityVisitor visitor) {
        visitor.visit(this);
    }

    @Nullable
    @Override
    public String getAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    @Override
    public <S> void convert(@NotNull final AcConverter<S> converter, S state) {
        // Double dispatch: the converter's overload for this type does the work.
        converter.convert(this, state);
    }
}
