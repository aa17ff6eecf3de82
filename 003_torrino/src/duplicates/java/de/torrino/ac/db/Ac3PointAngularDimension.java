package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint3D;

/**
 * DXF dimension type 5. ("Ac3PointAngularDimension").
 *
 */
public class Ac3PointAngularDimension extends AcDimension<Ac3PointAngularDimension> {
    /** Autocad name of this class. */
    public static final String AUTOCAD_CLASS_NAME = "AcDb3PointAngularDimension";
    /**
     * Points start at the origin so unread groups leave defined coordinates.
     */
    @NotNull
    private IPoint3D extensionLine1Start = IPoint3D.ZERO;
    @NotNull
    private IPoint3D extensionLine2Start = IPoint3D.ZERO;
    @NotNull
    private IPoint3D angleTipPoint = IPoint3D.ZERO;

    /**
     * Instantiates an angular dimension in a drawing.
     *
     * @param parent the drawing
     */
    public Ac3PointAngularDimension(@NotNull Drawing parent) {
        super(parent);
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext context) {
        super.deepCopyFrom(source, context);

        final Ac3PointAngularDimension other = (Ac3PointAngularDimension) source;
        extensionLine1Start = other.extensionLine1Start.getCopy();
        extensionLine2Start = other.extensionLine2Start.getCopy();
        angleTipPoint = other.angleTipPoint.getCopy();
    }

    @NotNull
    @Override
    protected Ac3PointAngularDimension create(@NotNull Drawing drawing) {
        return new Ac3PointAngularDimension(drawing);
    }

    /**
     * Builds the entity from a proto dimension by replaying its collected groups onto this
     * instance.
     */
    Ac3PointAngularDimension(@NotNull ProtoDimension protoDimension, @NotNull DxfReadState state) throws AcException {
        this(protoDimension.getDrawing());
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
     * Returns the angle tip point.
     *
     * @return the angle tip point.
     */
    @NotNull
    public IPoint3D getAngleTipPoint() {
        return angleTipPoint;
    }

    /**
     * Sets the angle tip point.
     *
     * @param angleTipPoint the angle tip point.
     */
    public void setAngleTipPoint(@NotNull IPoint3D angleTipPoint) {
        this.angleTipPoint = angleTipPoint.getCopy();
    }

    @Override
    @NotNull
    public Type getDimensionType() {
        return Type.Angular3Point;
    }

    @Override
    public void accept(@NotNull AcEntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    @NotNull
    public String getDimensionSubClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    @Override
    public boolean setGroup(short groupCode, double value, @NotNull DxfReadState state) {
        switch (groupCode) {
            // Unlike the two-line variant, groups 14 and 15 here hold the second extension line
            // start and the angle tip, and the tip is fully 3D.
            case 13:
            case 23:
            case 33:
                extensionLine1Start = CoordHelper.set(extensionLine1Start, groupCode, value);
                return true;
            case 14:
            case 24:
            case 34:
                extensionLine2Start = CoordHelper.set(extensionLine2Start, groupCode, value);
                return true;
            case 15:
            case 25:
            case 35:
                angleTipPoint = CoordHelper.set(angleTipPoint, groupCode, value);
                return true;
        }

        return super.setGroup(groupCode, value, state);
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        super.write(writer);

        writeSubclassMarker(writer, AUTOCAD_CLASS_NAME);

        writer.write(13, extensionLine1Start);
        writer.write(14, extensionLine2Start);
        writer.write(15, angleTipPoint);
    }
}
