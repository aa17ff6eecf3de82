package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.context.AngularDimensionContextData;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Dict;
import de.torrino.trafo.IPoint3D;

/**
 * An angular dimension in 2D defined by the dimension line location and three points
 *
 * @see AcDimension
 */
public class Ac3PointAngularDimension extends AcDimension<Ac3PointAngularDimension> {
    /**
     * The AutoCAD class name
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDb3PointAngularDimension";  //$NON-NLS-1$

    /**
     * Unlike the two line variant, here groups 13, 14 and 15 map to first extension start, second
     * extension start and tip point.
     */
    @NotNull
    private IPoint3D extensionLine1Start = IPoint3D.ZERO;
    @NotNull
    private IPoint3D extensionLine2Start = IPoint3D.ZERO;
    /**
     * The tip point is fully 3D here, so group 35 sets its Z and no elevation check is needed.
     */
    @NotNull
    private IPoint3D angleTipPoint = IPoint3D.ZERO;

    /**
     * Constructs a new angular dimension
     *
     * @param drawing the containing drawing
     */
    public Ac3PointAngularDimension(@NotNull Drawing drawing) {
        super(drawing);
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> other, @NotNull CloneContext cloneContext) {
        super.deepCopyFrom(other, cloneContext);
        final Ac3PointAngularDimension d = (Ac3PointAngularDimension) other;

        // Copies keep the clone independent from the source points.
        this.extensionLine1Start = d.extensionLine1Start.getCopy();
        this.extensionLine2Start = d.extensionLine2Start.getCopy();
        this.angleTipPoint = d.angleTipPoint.getCopy();
    }

    @Override
    protected @NotNull Ac3PointAngularDimension create(@NotNull Drawing nd) {
        return new Ac3PointAngularDimension(nd);
    }

    /**
     * Groups buffered before the subtype was known are replayed into this object through setGroup.
     */
    Ac3PointAngularDimension(@NotNull ProtoDimension py, @NotNull DxfReadState s) throws AcException {
        this(py.getDrawing());
        py.replayTo(this, s);
    }

    /**
     * Gets the extension value of the first point defining the angle
     *
     * @return the extension value
     */
    public @NotNull IPoint3D getExtensionLine1Start() {
        return this.extensionLine1Start;
    }

    /**
     * Sets the extension vector of the first point defining the angle
     *
     * @param extensionLine1Start the extension value
     */
    public void setExtensionLine1Start(@NotNull IPoint3D extensionLine1Start) {
        this.extensionLine1Start = extensionLine1Start.getCopy();
    }

    /**
     * Gets the extension value of the second point defining the angle
     *
     * @return the extension value
     */
    public @NotNull IPoint3D getExtensionLine2Start() {
        return this.extensionLine2Start;
    }

    /**
     * Sets the extension vector of the second point defining the angle
     *
     * @param extensionLine2Start the extension value
     */
    public void setExtensionLine2Start(@NotNull IPoint3D extensionLine2Start) {
        this.extensionLine2Start = extensionLine2Start.getCopy();
    }

    /**
     * Gets the extension value of the angle tip point
     *
     * @return the extension value
     */
    public @NotNull IPoint3D getAngleTipPoint() {
        return this.angleTipPoint;
    }

    /**
     * Sets the extension vector of the angle tip point
     *
     * @param angleTipPoint the extension value
     */
    public void setAngleTipPoint(@NotNull IPoint3D angleTipPoint) {
        this.angleTipPoint = angleTipPoint.getCopy();
    }

    @Override
    public @NotNull Type getDimensionType() {
        return Type.Angular3Point;
    }

    @Override
    public void accept(@NotNull AcEntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public @NotNull String getDimensionSubClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    @Override
    public boolean setGroup(short groupCode, double value, @NotNull DxfReadState status) {
        switch (groupCode) {
            case 13:
            case 23:
            case 33:
                // Groups 13/23/33 are X, Y and Z of one point; each updates a single coordinate.
                this.extensionLine1Start = CoordHelper.set(this.extensionLine1Start, groupCode, value);
                return true;

            case 14:
            case 24:
            case 34:
                // Group 14 belongs to the second extension line start in this class, not to an end
                // point as in the two line variant.
                this.extensionLine2Start = CoordHelper.set(this.extensionLine2Start, groupCode, value);
                return true;

            case 15:
            case 25:
            case 35:
                this.angleTipPoint = CoordHelper.set(this.angleTipPoint, groupCode, value);
                return true;

            // no default
        }
        // Unmatched codes go to the base dimension.
        return super.setGroup(groupCode, value, status);
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter w) throws AcException {
        super.write(w);

        writeSubclassMarker(w, AUTOCAD_CLASS_NAME);
        // Written in the same group order that setGroup reads, so a write and read round trip
        // restores the points.
        w.write(13, this.extensionLine1Start);
        w.write(14, this.extensionLine2Start);
        w.write(15, this.angleTipPoint);
    }

    @Override
    public @NotNull Dict<AcScale, AngularDimensionContextData> getAnnotationScaleOverrides() {
        return this.<AcAngularDimensionContextData>getAnnotationScales(AcAngularDimensionContextData.class)
            .valueView(x -> x.contextData.getEntityData());
    }
}
