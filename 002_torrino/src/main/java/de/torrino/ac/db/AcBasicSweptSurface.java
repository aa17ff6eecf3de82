package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;
import de.torrino.geom.Angle;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Matrix4X4;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector3D;

/**
 * <b>Internal use:</b>
 * Some basic functionality for swept surfaces.
 * <p>
 * Do not use this class, if you don't know what you're doing!
 */
public abstract class AcBasicSweptSurface<T extends AcBasicSweptSurface<T>> extends AcSurfaceBase<T> {
    /**
     * Keys passed with the read state to keep the values of the repeated groups 46 and 47 apart
     * while the two matrices are read.
     */
    private static final String TAG_SWEEP_ENTITY_TRANSFORM = "SWEEP_ENTITY_TRANSFORM";
    private static final String TAG_PATH_ENTITY_TRANSFORM  = "PATH_ENTITY_TRANSFORM";

    /**
     * The final fields below are filled in place. getDraftInfo hands out the live object, while
     * the vector and matrix getters return copies.
     */
    private final @NotNull DraftInfo draftInfo;
    private double scaleFactor;
    private @NotNull Angle alignAngle;
    private boolean solid;
    private @NotNull SweepAlignmentOption sweepAlignmentOption;
    private short unknown71;
    private boolean alignStart;
    private boolean bank;
    private boolean basePointSet;
    private boolean sweepEntityTransformComputed;
    private boolean pathEntityTransformComputed;
    private final @NotNull Vector3D twistControl;
    private final @NotNull Matrix4X4 sweepEntityTransform;
    private final @NotNull Matrix4X4 pathEntityTransform;

    protected AcBasicSweptSurface(@NotNull Drawing drawing) {
        super(drawing);
        draftInfo = new DraftInfo();
        // The scale defaults to 1.0, while the other numbers start at zero.
        scaleFactor = 1.0;
        alignAngle = Angle.ZERO_RADIANS;
        sweepAlignmentOption = SweepAlignmentOption.Unaligned;
        twistControl = new Vector3D();
        sweepEntityTransform = new Matrix4X4();
        pathEntityTransform = new Matrix4X4();
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> other, @NotNull CloneContext cc) {
        super.deepCopyFrom(other, cc);
        // The raw cast only works when other is a swept surface as well.
        AcBasicSweptSurface o = (AcBasicSweptSurface) other;
        this.draftInfo.setFrom(o.draftInfo);
        this.scaleFactor = o.scaleFactor;
        this.alignAngle = o.alignAngle;
        this.solid = o.solid;
        this.sweepAlignmentOption = o.sweepAlignmentOption;
        this.unknown71 = o.unknown71;
        this.alignStart = o.alignStart;
        this.bank = o.bank;
        this.basePointSet = o.basePointSet;
        this.sweepEntityTransformComputed = o.sweepEntityTransformComputed;
        this.pathEntityTransformComputed = o.pathEntityTransformComputed;
        this.twistControl.setFrom(o.twistControl);
        this.sweepEntityTransform.setFrom(o.sweepEntityTransform);
        this.pathEntityTransform.setFrom(o.pathEntityTransform);
    }

    @Override
    public boolean setGroup(short groupCode, short value, @NotNull DxfReadState state) {
        switch (groupCode) {
            case 70:
                // An ordinal outside the enum keeps the current option instead of failing.
                sweepAlignmentOption = SweepAlignmentOption.fromInternal(value, sweepAlignmentOption);
                return true;
            case 71:
                // Group 71 is only taken within the AcDbSurface subclass data. Elsewhere it falls
                // through to the superclass.
                if ("AcDbSurface".equals(state.getCurrentAutocadClass())) {
                    unknown71 = value;
                    return true;
                }
                break;
            case 290:
                // Any nonzero value counts as true.
                solid = value != 0;
                return true;
            case 292:
                alignStart = value != 0;
                return true;
            case 293:
                bank = value != 0;
                return true;
            case 294:
                basePointSet = value != 0;
                return true;
            case 295:
                sweepEntityTransformComputed = value != 0;
                return true;
            case 296:
                pathEntityTransformComputed = value != 0;
                return true;
            default:
                // go on - maybe somebody else wants to handle it.
        }
        return super.setGroup(groupCode, value, state);
    }

    @Override
    public boolean setGroup(short groupCode, double value, @NotNull DxfReadState state) {
        switch (groupCode) {
            // Groups 11, 21 and 31 carry x, y and z of the twist control vector.
            case 11: case 21: case 31:
                setCoordinate(twistControl, groupCode, value);
                return true;
            case 42:
                // The draft, twist and align angles arrive in radians, unlike the degree-based arc
                // angles.
                draftInfo.setAngle(Angle.radians(value));
                return true;
            case 43:
                draftInfo.setStartDistance(value);
                return true;
            case 44:
                draftInfo.setEndDistance(value);
                return true;
            case 45:
                draftInfo.setTwistAngle(Angle.radians(value));
                return true;
            case 46:
                updateMatrix(state, TAG_SWEEP_ENTITY_TRANSFORM, sweepEntityTransform, value);
                return true;
            case 47:
                updateMatrix(state, TAG_PATH_ENTITY_TRANSFORM, pathEntityTransform, value);
                return true;
            case 48:
                scaleFactor = value;
                return true;
            case 49:
                alignAngle = Angle.radians(value);
                return true;
            default:
                // go on - maybe somebody else wants to handle it.
        }
        return super.setGroup(groupCode, value, state);
    }


    @Override
    protected void writeSurfaceData(@NotNull ExtendedDxfWriter writer) throws AcException {
        // The draft info writes its groups starting at 42.
        draftInfo.write(writer, 42);
        writer.writeFloat(48, scaleFactor);
        writer.writeFloat(49, alignAngle.radians());
        writeMatrix(writer, 46, sweepEntityTransform);
        writeMatrix(writer, 47, pathEntityTransform);
        writer.write(290, solid);
        // The ordinal is written, and fromInternal maps it back by ordinal, so the enum constants
        // must keep their order.
        writer.writeInt16(70, sweepAlignmentOption.ordinal());
        // Written for every output, although it is only read inside AcDbSurface data.
        writer.writeInt16(71, unknown71);
        writer.write(292, alignStart);
        writer.write(293, bank);
        writer.write(294, basePointSet);
        writer.write(295, sweepEntityTransformComputed);
        writer.write(296, pathEntityTransformComputed);
        writer.write(11, twistControl);
    }


    /**
     * Gets the draft info block.
     * @return the draft info
     */
    public @NotNull DraftInfo getDraftInfo() {
        // The live object, so changes to it change this surface.
        return draftInfo;
    }

    /**
     * Gets the scale factor.
     * @return the scale factor
     */
    public double getScaleFactor() {
        return scaleFactor;
    }

    /**
     * Sets the scale factor.
     * @param scaleFactor the new scale factor
     */
    public void setScaleFactor(double scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    /**
     * Gets the rotation angle for the alignment.
     * @return the alignment angle
     */
    public @NotNull Angle getAlignAngle() {
        return alignAngle;
    }

    /**
     * Sets the rotation angle for the alignment.
     * @param alignAngle the new alignment angle
     */
    public void setAlignAngle(@NotNull Angle alignAngle) {
        this.alignAngle = alignAngle;
    }

    /**
     * Gets whether the surface is a solid or not.
     * @return {@code true} if the surface is a solid, {@code false} if not
     */
    public boolean isSolid() {
        return solid;
    }

    /**
     * Sets whether the surface is a solid or not.
     * @param solid {@code true} if the surface is a solid, {@code false} if not
     */
    public void setSolid(boolean solid) {
        this.solid = solid;
    }

    /**
     * Gets the sweep alignment option.
     * @return the sweep alignment option
     */
    public @NotNull SweepAlignmentOption getSweepAlignmentOption() {
        return sweepAlignmentOption;
    }

    /**
     * Sets the sweep alignment option.
     * @param sweepAlignmentOption the new sweep alignment option
     */
    public void setSweepAlignmentOption(@NotNull SweepAlignmentOption sweepAlignmentOption) {
        this.sweepAlignmentOption = sweepAlignmentOption;
    }

    /**
     * Gets a yet undefined field from the file (group code 71).
     * @return the value of the field
     */
    public short getUnknown71() {
        return unknown71;
    }

    /**
     * Sets the yet undefined field.
     * @param unknown71 the value of the field
     */
    public void setUnknown71(short unknown71) {
        this.unknown71 = unknown71;
    }

    /**
     * Gets whether the surface should be aligned to start or end.
     * @return whether the surface should be aligned to start ({@code true})
     * or to end ({@code false})
     */
    public boolean isAlignStart() {
        return alignStart;
    }

    /**
     * Sets whether the surface should be aligned to start or end.
     * @param alignStart whether the surface should be aligned to start ({@code true})
     * or to end ({@code false})
     */
    public void setAlignStart(boolean alignStart) {
        this.alignStart = alignStart;
    }

    /**
     * Gets whether the surface should be banked.
     * @return whether the surface should be banked
     */
    public boolean isBank() {
        return bank;
    }

    /**
     * Sets whether the surface should be banked.
     * @param bank whether the surface should be banked
     */
    public void setBank(boolean bank) {
        this.bank = bank;
    }

    /**
     * Gets whether the base point of the surface is set.
     * @return whether the base point of the surface is set
     */
    public boolean isBasePointSet() {
        return basePointSet;
    }

    /**
     * Sets whether the base point of the surface is set.
     * @param basePointSet whether the base point of the surface is set.
     */
    public void setBasePointSet(boolean basePointSet) {
        this.basePointSet = basePointSet;
    }

    /**
     * Gets whether the sweep entity's transformation matrix is computed.
     * @return whether the sweep entity's transformation matrix is computed
     */
    public boolean isSweepEntityTransformComputed() {
        return sweepEntityTransformComputed;
    }

    /**
     * Sets whether the sweep entity's transformation matrix is computed.
     * @param sweepEntityTransformComputed whether the sweep entity's transformation matrix is computed.
     */
    public void setSweepEntityTransformComputed(boolean sweepEntityTransformComputed) {
        this.sweepEntityTransformComputed = sweepEntityTransformComputed;
    }

    /**
     * Gets whether the path entity's transformation matrix is computed.
     * @return whether the path entity's transformation matrix is computed
     */
    public boolean isPathEntityTransformComputed() {
        return pathEntityTransformComputed;
    }

    /**
     * Sets whether the path entity's transformation matrix is computed.
     * @param pathEntityTransformComputed whether the path entity's transformation matrix is computed.
     */
    public void setPathEntityTransformComputed(boolean pathEntityTransformComputed) {
        this.pathEntityTransformComputed = pathEntityTransformComputed;
    }

    /**
     * Gets the twist control vector.
     * @return the twist control vector
     */
    public @NotNull IVector3D getTwistControl() {
        // Returns a copy, so changes to the result do not affect this surface. The same holds for
        // both matrix getters.
        return twistControl.getCopy();
    }

    /**
     * Sets the twist control vector.
     * @param twistControl the new twist control vector.
     */
    public void setTwistControl(@NotNull IVector3D twistControl) {
        this.twistControl.setFrom(twistControl);
    }

    /**
     * Gets the transformation matrix for the sweep entity.
     * @return the sweep entity transformation
     */
    public @NotNull Transformation3D getSweepEntityTransform() {
        return sweepEntityTransform.getCopy();
    }

    /**
     * Sets the transformation matrix for the sweep entity.
     * @param sweepEntityTransform the new sweep entity transformation
     */
    public void setSweepEntityTransform(@NotNull Transformation3D sweepEntityTransform) {
        this.sweepEntityTransform.setFrom(sweepEntityTransform);
    }

    /**
     * Gets the transformation matrix for the path entity.
     * @return the path entity transformation
     */
    public @NotNull Transformation3D getPathEntityTransform() {
        return pathEntityTransform.getCopy();
    }

    /**
     * Sets the transformation matrix for the path entity.
     * @param pathEntityTransform the new path entity transformation
     */
    public void setPathEntityTransform(@NotNull Transformation3D pathEntityTransform) {
        this.pathEntityTransform.setFrom(pathEntityTransform);
    }

    /**
     * Sweep alignment options.
     */
    public enum SweepAlignmentOption {
        /*0*/ Unaligned,
        /*1*/ AlignSweepEntityToPath,
        /*2*/ TranslateSweepEntityToPath,
        /*3*/ TranslatePathToSweepEntity;

        /**
         * Cached so that lookups don't copy values() on each call.
         */
        private static final SweepAlignmentOption[] VALUES = values();

        /**
         * May return null for an ordinal outside the constants. The overload below falls back to a
         * default instead.
         */
        public static @Nullable SweepAlignmentOption fromInternal(int ordinal) {
            return Enums.getEnumFromOrdinal(VALUES, ordinal);
        }
        public static @NotNull SweepAlignmentOption fromInternal(int ordinal, @NotNull SweepAlignmentOption defaultValue) {
            return Enums.getEnumFromOrdinal(VALUES, ordinal, defaultValue);
        }
    }
}
