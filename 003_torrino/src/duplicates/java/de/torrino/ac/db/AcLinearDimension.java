package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.geom.Angle;

/**
 * The linear dimension object.
 *
 */
public class AcLinearDimension extends AcBasicAlignedDimension<AcLinearDimension> {
    /**
     * The name of the AutoCAD class: {@value}.
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbRotatedDimension";

    /**
     * The rotation angle of the linear dimension object.
     */
    @NotNull
    private Angle rotationAngle = Angle.ZERO_DEGREES;


    /**
     * Constructs a new dimension (upon read of a drawing or if implicitly created).
     *
     * @param drawing the drawing the dimension is
     *               associated with when added to
     */
    public AcLinearDimension(@NotNull Drawing drawing) {
        super(drawing);
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext context) {
        super.deepCopyFrom(source, context);

        rotationAngle = ((AcLinearDimension) source).rotationAngle;
    }

    @Override
    @NotNull
    protected AcLinearDimension create(@NotNull final Drawing drawing) {
        return new AcLinearDimension(drawing);
    }

    /**
     * Package internal constructor.
     * @param source the prototype
     * @param rs the current state of the DXF read process
     * @throws AcException if this is not possible
     */
    AcLinearDimension(@NotNull ProtoDimension source, @NotNull DxfReadState rs)
        throws AcException {
        this(source.getDrawing());
        // Fills this dimension from the prototype gathered during DXF reading, after the plain
        // constructor has set up the base state.
        source.replayTo(this, rs);
    }

    @NotNull
    @Override
    public AcDimension.Type getDimensionType() {
        return AcDimension.Type.Standard;
    }

    @Override
    public void accept(@NotNull AcEntityVisitor visitor) {
        visitor.visit(this);
    }

    @NotNull
    public Angle getRotationAngle() {
        return rotationAngle;
    }

    public void setRotationAngle(@NotNull Angle rotationAngle) {
        // Assigns without firing a property change event.
        this.rotationAngle = rotationAngle;
    }

    @NotNull
    @Override
    public String getDimensionSubClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    /**
     * Accept the specified value of the specified group code.
     *
     * @param dxfGroup the group code
     * @param value   the value associated with dxfGroup
     * @param ls      the current DXF read state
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
            case 50:
                // Group 50 carries the rotation in degrees. Until it is read, the rotation stays
                // at zero degrees.
                this.rotationAngle = Angle.degrees(value);
                return true;
            default:
                return super.setGroup(dxfGroup, value, ls);
        }
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter ew) throws AcException {
        super.write(ew);
        ew.write(50, rotationAngle, 0);

        // The subclass marker comes after the base dimension groups and the rotation group.
        writeSubclassMarker(ew, AUTOCAD_CLASS_NAME);
    }
}
