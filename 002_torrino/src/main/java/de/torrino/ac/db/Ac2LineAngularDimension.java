package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.context.AngularDimensionContextData;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Dict;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.util.debug.Debug;

/**
 * An angular dimension in 2D defined by the dimension line location and two points from the dimension line
 *
 * @see AcDimension
 */
public class Ac2LineAngularDimension extends AcDimension<Ac2LineAngularDimension> {
    /**
     * The AutoCAD class name
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDb2LineAngularDimension";  //$NON-NLS-1$

    /**
     * First extension line start point, filled from DXF groups 13/23/33 and written back under
     * group 13; zero until read or set.
     */
    @NotNull
    private IPoint3D extensionLine1Start = IPoint3D.ZERO;
    @NotNull
    private IPoint3D extensionLine1End = IPoint3D.ZERO;
    /**
     * Second extension line start point; its end point is not stored here but kept as the
     * inherited definition point.
     */
    @NotNull
    private IPoint3D extensionLine2Start = IPoint3D.ZERO;
    /**
     * Angle tip point is kept only in 2D; its Z is taken from the dimension elevation when
     * written, and group 36 is never stored.
     */
    @NotNull
    private IPoint2D angleTipPoint = IPoint2D.ZERO;

    /**
     * Constructs a new angular dimension
     *
     * @param drawing the containing drawing
     */
    public Ac2LineAngularDimension(@NotNull Drawing drawing) {
        super(drawing);
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> other, @NotNull CloneContext cloneContext) {
        super.deepCopyFrom(other, cloneContext);
        final Ac2LineAngularDimension d = (Ac2LineAngularDimension) other;

        // Points are copied so the clone and the source never share mutable point instances.
        this.extensionLine1Start = d.extensionLine1Start.getCopy();
        this.extensionLine1End = d.extensionLine1End.getCopy();
        this.extensionLine2Start = d.extensionLine2Start.getCopy();
        this.angleTipPoint = d.angleTipPoint.getCopy();
    }

    @Override
    protected @NotNull Ac2LineAngularDimension create(@NotNull Drawing nd) {
        return new Ac2LineAngularDimension(nd);
    }

    /**
     * Reader constructor: groups collected before the dimension subtype was known are replayed
     * here, so all setGroup overrides must handle them.
     */
    Ac2LineAngularDimension(@NotNull ProtoDimension py, @NotNull DxfReadState s) throws AcException {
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
        // A copy is stored, so later changes to the caller's point do not affect this dimension.
        this.extensionLine1Start = extensionLine1Start.getCopy();
    }

    /**
     * Gets the extension value of the second point defining the angle
     *
     * @return the extension value
     */
    public @NotNull IPoint3D getExtensionLine1End() {
        return this.extensionLine1End;
    }

    /**
     * Sets the extension vector of the second point defining the angle
     *
     * @param extensionLine1End the extension value
     */
    public void setExtensionLine1End(@NotNull IPoint3D extensionLine1End) {
        this.extensionLine1End = extensionLine1End.getCopy();
    }

    /**
     * Gets the extension value of the first point defining the angle
     *
     * @return the extension value
     */
    public @NotNull IPoint3D getExtensionLine2Start() {
        return this.extensionLine2Start;
    }

    /**
     * Sets the extension vector of the first point defining the angle
     *
     * @param extensionLine2Start the extension value
     */
    public void setExtensionLine2Start(@NotNull IPoint3D extensionLine2Start) {
        this.extensionLine2Start = extensionLine2Start.getCopy();
    }

    /**
     * Gets the extension value of the second point defining the angle
     *
     * @return the extension value
     */
    public @NotNull IPoint3D getExtensionLine2End() {
        // The end of the second extension line shares storage with the definition point, so
        // changing one changes the other.
        return this.getDefinitionPoint();
    }

    /**
     * Sets the extension vector of the second point defining the angle
     *
     * @param extensionLine2End the extension value
     */
    public void setExtensionLine2End(@NotNull IPoint3D extensionLine2End) {
        this.setDefinitionPoint(extensionLine2End);
    }

    /**
     * Gets the extension value of the angle tip point
     *
     * @return the extension value
     */
    public @NotNull IPoint2D getAngleTipPoint() {
        return this.angleTipPoint;
    }

    /**
     * Sets the extension vector of the angle tip point
     *
     * @param angleTipPoint the extension value
     */
    public void setAngleTipPoint(@NotNull IPoint2D angleTipPoint) {
        this.angleTipPoint = angleTipPoint.getCopy();
    }

    @Override
    public @NotNull Type getDimensionType() {
        return Type.Angular;
    }

    @Override
    public @NotNull String getDimensionSubClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    @Override
    public void accept(@NotNull AcEntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean setGroup(short groupCode, double value, @NotNull DxfReadState status) {
        switch (groupCode) {
            case 13:
            case 23:
            case 33:
                // Group codes 13, 23 and 33 carry X, Y and Z of the same point; each call replaces
                // one coordinate and keeps the others.
                this.extensionLine1Start = CoordHelper.set(this.extensionLine1Start, groupCode, value);
                return true;

            case 14:
            case 24:
            case 34:
                this.extensionLine1End = CoordHelper.set(this.extensionLine1End, groupCode, value);
                return true;

            case 15:
            case 25:
            case 35:
                this.extensionLine2Start = CoordHelper.set(this.extensionLine2Start, groupCode, value);
                return true;

            case 16:
            case 26:
                // Only X (16) and Y (26) are accepted here; the Z group 36 is handled separately
                // below.
                this.angleTipPoint = CoordHelper.set(this.angleTipPoint, groupCode, value);
                return true;

            case 36:
                // A differing Z is only warned about and dropped, because the tip point has no own
                // Z and reuses the elevation.
                if (value != this.elevation) {
                    Debug.warn("Elevation of angle tip differs from general elevation!");  //$NON-NLS-1$
                }
                // Falls through to the superclass after the check, so group 36 is still offered to
                // the base handling.
                break;

            // no default
        }
        // Codes not matched above are left to the base dimension.
        return super.setGroup(groupCode, value, status);
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter w) throws AcException {
        super.write(w);

        writeSubclassMarker(w, AUTOCAD_CLASS_NAME);
        w.write(13, this.extensionLine1Start);
        w.write(14, this.extensionLine1End);
        w.write(15, this.extensionLine2Start);
        // The 2D tip point is widened to 3D with the elevation, so a read and write keeps X and Y
        // but a deviating Z from the input is lost.
        w.write(16, new ImmutablePoint3D(this.angleTipPoint, this.elevation));
    }

    @Override
    public @NotNull Dict<AcScale, AngularDimensionContextData> getAnnotationScaleOverrides() {
        // Live view over the stored angular context data objects, exposing only their entity
        // related part per scale.
        return this.<AcAngularDimensionContextData>getAnnotationScales(AcAngularDimensionContextData.class)
            .valueView(x -> x.contextData.getEntityData());
    }
}
