package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.context.AlignedDimensionContextData;
import de.torrino.ac.db.context.AnnotationScaleContextData;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Dict;
import de.torrino.geom.Angle;

/**
 * Linear rotated dimension object implementation.
 * <p>
 * Corresponds to DXF object CLASS DIMENSION object
 * with SUBCLASS_MARKER AcDbRotatedDimension
 * </p>
 */
public class AcLinearDimension extends AcBasicAlignedDimension<AcLinearDimension> {

    /**
     * Corresponding AutoCAD class name.
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbRotatedDimension";

    /**
     * Defaults to zero degrees, which leaves the dimension line horizontal when no group 50 is
     * read.
     */
    @NotNull
    private Angle rotationAngle = Angle.ZERO_DEGREES;

    /**
     * @param drawing the parent drawing
     */
    public AcLinearDimension(@NotNull Drawing drawing) {
        super(drawing);
    }

    /** {@inheritDoc} */
    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext context) {
        super.deepCopyFrom(source, context);
        final AcLinearDimension sourceObj = (AcLinearDimension) source;
        this.rotationAngle = sourceObj.rotationAngle;
    }

    /** {@inheritDoc} */
    @NotNull
    @Override
    protected AcLinearDimension create(@NotNull Drawing drawing) {
        return new AcLinearDimension(drawing);
    }

    /**
     * Builds the dimension from data collected while reading. The stored groups are replayed into
     * this object only after the plain constructor has set up all fields.
     */
    AcLinearDimension(@NotNull ProtoDimension protoDimension, @NotNull DxfReadState state) throws AcException {
        this (protoDimension.getDrawing());
        protoDimension.replayTo(this, state);
    }

    /** {@inheritDoc} */
    @NotNull
    @Override
    public AcDimension.Type getDimensionType() {
        return AcDimension.Type.Standard;
    }

    @Override
    public void accept(@NotNull AcEntityVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Returns the rotation angle of the dimension line. If not present, the dimension line is horizontal.
     *
     * @return the angle as an {@link Angle} object
     */
    @NotNull
    public Angle getRotationAngle() {
        return rotationAngle;
    }

    /**
     * set the rotation angle of the dimension line. If not present, the dimension line is horizontal.
     *
     * @param rotationAngle an {@link Angle} object
     */
    public void setRotationAngle(@NotNull Angle rotationAngle) {
        this.rotationAngle = rotationAngle;
    }

    @NotNull
    @Override
    public String getDimensionSubClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    @Override
    public boolean setGroup(short groupCode, double value, @NotNull DxfReadState state) {
        switch (groupCode) {
            case 50:
                // The group 50 value is taken as degrees.
                rotationAngle = Angle.degrees(value);
                return true;

            default:
                return super.setGroup(groupCode, value, state);
        }
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter out) throws AcException {
        super.write(out);

        // The rotation is written under group 50, the same code setGroup reads, after the groups
        // written by the superclass.
        out.write(50, rotationAngle, 0.0);

        writeSubclassMarker(out, AUTOCAD_CLASS_NAME);
    }

    /** {@inheritDoc} */
    @NotNull
    @Override
    public Dict<AcScale, AlignedDimensionContextData> getAnnotationScaleOverrides() {
        // Each entry's context data is cast to AlignedDimensionContextData, so an entry of another
        // data type fails the cast.
        return getAnnotationScales(AcAlignedDimensionContextData.class)
            .valueView(entry -> (AlignedDimensionContextData) ((AnnotationScaleContextData) entry.contextData)
            .getEntityData());
    }
}
