package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.util.debug.Debug;

/**
 * DXF angular dimension type = 2. ("AcDb2LineAngularDimension").
 */
public class Ac2LineAngularDimension extends AcDimension<Ac2LineAngularDimension> {
    /** Autocad name of this class. */
    public static final String AUTOCAD_CLASS_NAME = "AcDb2LineAngularDimension";
    /**
     * All points start at the origin so an entity read with missing groups still has non-null
     * coordinates.
     */
    @NotNull
    private IPoint3D extensionLine1Start = IPoint3D.ZERO;
    @NotNull
    private IPoint3D extensionLine1End = IPoint3D.ZERO;
    @NotNull
    private IPoint3D extensionLine2Start = IPoint3D.ZERO;
    /**
     * The tip is kept as 2D; its height is the dimension's general elevation.
     */
    @NotNull
    private IPoint2D angleTipPoint = IPoint2D.ZERO;

    /**
     * Instantiates an angular dimension in a drawing.
     *
     * @param parent the drawing
     */
    public Ac2LineAngularDimension(@NotNull Drawing parent) {
        super(parent);
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext context) {
        super.deepCopyFrom(source, context);

        final Ac2LineAngularDimension other = (Ac2LineAngularDimension) source;
        extensionLine1Start = other.extensionLine1Start.getCopy();
        extensionLine1End = other.extensionLine1End.getCopy();
        extensionLine2Start = other.extensionLine2Start.getCopy();
        angleTipPoint = other.angleTipPoint.getCopy();
    }

    @NotNull
    @Override
    protected Ac2LineAngularDimension create(@NotNull Drawing drawing) {
        return new Ac2LineAngularDimension(drawing);
    }

    Ac2LineAngularDimension(@NotNull ProtoDimension protoDimension, @NotNull DxfReadState state) throws AcException {
        this(protoDimension.getDrawing());
        // Replays the groups already collected in the proto dimension, so this entity ends up with
        // the same state as if read directly.
        protoDimension.replayTo(this, state);
    }

    /**
     * Returns the start of the first extension line.
     *
     * @return the start of the first extension line.
     */
    @NotNull
    public IPoint3D getExtensionLine1Start() {
        return extensionLine1Start;
    }

    /**
     * Sets the start of the first extension line.
     *
     * @param extensionLine1Start the start of the first extension line.
     */
    public void setExtensionLine1Start(@NotNull IPoint3D extensionLine1Start) {
        this.extensionLine1Start = extensionLine1Start.getCopy();
    }

    /**
     * Returns the end of the first extension line.
     *
     * @return the end of the first extension line.
     */
    @NotNull
    public IPoint3D getExtensionLine1End() {
        return extensionLine1End;
    }

    /**
     * Sets the end of the first extension line.
     *
     * @param extensionLine1End the end of the first extension line.
     */
    public void setExtensionLine1End(@NotNull IPoint3D extensionLine1End) {
        this.extensionLine1End = extensionLine1End.getCopy();
    }

    /**
     * Returns the start of the second extension line.
     *
     * @return the start of the second extension line.
     */
    @NotNull
    public IPoint3D getExtensionLine2Start() {
        return extensionLine2Start;
    }

    /**
     * Sets the start of the second extension line.
     *
     * @param extensionLine2Start the start of the second extension line.
     */
    public void setExtensionLine2Start(@NotNull IPoint3D extensionLine2Start) {
        this.extensionLine2Start = extensionLine2Start.getCopy();
    }

    /**
     * Returns the end of the second extension line.
     *
     * @return the end of the second extension line.
     */
    @NotNull
    public IPoint3D getExtensionLine2End() {
        // The second extension line end has no own field; it shares storage with the definition
        // point, so changing one changes the other.
        return getDefinitionPoint();
    }

    /**
     * Sets the end of the second extension line.
     * This point is stored as the definition point.
     *
     * @param extensionLine2End the end of the second extension line.
     */
    public void setExtensionLine2End(@NotNull IPoint3D extensionLine2End) {
        setDefinitionPoint(extensionLine2End);
    }

    /**
     * Returns the angle tip point.
     *
     * @return the angle tip point.
     */
    @NotNull
    public IPoint2D getAngleTipPoint() {
        return angleTipPoint;
    }

    /**
     * Sets the angle tip point.
     *
     * @param angleTipPoint the angle tip point.
     */
    public void setAngleTipPoint(@NotNull IPoint2D angleTipPoint) {
        this.angleTipPoint = angleTipPoint.getCopy();
    }

    @Override
    @NotNull
    public Type getDimensionType() {
        return Type.Angular;
    }

    @Override
    @NotNull
    public String getDimensionSubClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    @Override
    public void accept(@NotNull AcEntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean setGroup(short groupCode, double value, @NotNull DxfReadState state) {
        switch (groupCode) {
            // Groups 13/23/33 are the x, y and z of one point; the coordinate helper picks the
            // component from the code's tens digit.
            case 13:
            case 23:
            case 33:
                extensionLine1Start = CoordHelper.set(extensionLine1Start, groupCode, value);
                return true;
            case 14:
            case 24:
            case 34:
                extensionLine1End = CoordHelper.set(extensionLine1End, groupCode, value);
                return true;
            case 15:
            case 25:
            case 35:
                extensionLine2Start = CoordHelper.set(extensionLine2Start, groupCode, value);
                return true;
            case 16:
            case 26:
                angleTipPoint = CoordHelper.set(angleTipPoint, groupCode, value);
                return true;
            case 36:
                // Group 36 would be the tip's z; it is not stored, only compared with the
                // elevation, and then passed on to the superclass.
                if (value != elevation) {
                    Debug.warn("Elevation of angle tip differs from general elevation!");
                }
                break;
        }

        return super.setGroup(groupCode, value, state);
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        super.write(writer);

        writeSubclassMarker(writer, AUTOCAD_CLASS_NAME);

        writer.write(13, extensionLine1Start);
        writer.write(14, extensionLine1End);
        writer.write(15, extensionLine2Start);
        // The 2D tip is written as a 3D point whose z is the elevation, mirroring how group 36 is
        // handled on reading.
        writer.write(16, new ImmutablePoint3D(angleTipPoint, elevation));
    }
}
