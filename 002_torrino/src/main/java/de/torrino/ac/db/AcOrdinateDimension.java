package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.context.OrdinateDimensionContextData;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Dict;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.IVector3D;

/**
 * Represents an ordinate dimension entity.
 */
public class AcOrdinateDimension extends AcDimension<AcOrdinateDimension> {
    /** AutoCAD class name of this class */
    public static final String AUTOCAD_CLASS_NAME = "AcDbOrdinateDimension";

    /** (13, 23, 33) feature location */
    @NotNull
    private IPoint3D featureLocation = IPoint3D.ZERO;
    /** (14, 24, 34) leader endpoint */
    @NotNull
    private IPoint3D leaderEndPoint = IPoint3D.ZERO;

    // =================================================================================================================
    // --- Construction

    /**
     * Constructor.
     *
     * @param drawing the drawing this entity belongs to
     */
    public AcOrdinateDimension(@NotNull Drawing drawing) {
        super(drawing);
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext cloneContext) {
        super.deepCopyFrom(source, cloneContext);
        final AcOrdinateDimension od = (AcOrdinateDimension) source;
        // Points are shared, not copied; this relies on the point values never being changed in
        // place, since the setters and translate always assign new objects.
        this.featureLocation = od.featureLocation;
        this.leaderEndPoint = od.leaderEndPoint;
    }

    @Override
    @NotNull
    protected AcOrdinateDimension create(@NotNull Drawing drawing) {
        return new AcOrdinateDimension(drawing);
    }

    /**
     * Translating constructor, copying all fields compatible to this entity type into the new one.
     * Must be package private.
     *
     * @param dim       the prototype dimension
     * @param readState read state
     * @throws AcException in case something goes wrong
     */
    AcOrdinateDimension(@NotNull ProtoDimension dim, @NotNull DxfReadState readState) throws AcException {
        this(dim.getDrawing());
        // Replays the groups already read into the prototype so this object ends up as if it had
        // read them directly.
        dim.replayTo(this, readState);
    }

    // =================================================================================================================
    // --- Getters and Setters

    /**
     * Gets the feature location.
     *
     * @return feature location
     */
    @NotNull
    public IPoint3D getFeatureLocation() {
        return this.featureLocation;
    }

    /**
     * Sets the feature location.
     *
     * @param value feature location
     */
    public void setFeatureLocation(@NotNull IPoint3D value) {
        // Stores a copy so that later changes to the caller's object cannot reach this dimension.
        this.featureLocation = value.getCopy();
    }

    /**
     * Gets the leader end point (line start point).
     *
     * @return leader end point
     */
    @NotNull
    public IPoint3D getLeaderEndPoint() {
        return this.leaderEndPoint;
    }

    /**
     * Sets the leader end point (line start point).
     *
     * @param value leader end point
     */
    public void setLeaderEndPoint(@NotNull IPoint3D value) {
        this.leaderEndPoint = value.getCopy();
    }

    // =================================================================================================================
    // --- Visitor / Commands

    @Override
    protected void translate(@NotNull IVector3D delta3, @NotNull IVector2D delta2) {
        // Only the 3D delta applies, because both points are 3D world positions; the 2D delta is
        // ignored here.
        featureLocation = featureLocation.plus(delta3);
        leaderEndPoint = leaderEndPoint.plus(delta3);
    }

    // =================================================================================================================
    // --- Interface DxfRead

    @Override
    public boolean setGroup(short code, double value, @NotNull DxfReadState readState) {
        switch (code) {
            case 13:
            case 23:
            case 33:
                // Codes 13, 23 and 33 are the x, y and z of one point, so each group replaces a
                // single coordinate and keeps the other two.
                featureLocation = CoordHelper.set(featureLocation, code, value);
                return true;
            case 14:
            case 24:
            case 34:
                leaderEndPoint = CoordHelper.set(leaderEndPoint, code, value);
                return true;
            default:
                return super.setGroup(code, value, readState);
        }
    }

    @Override
    @Nullable
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        super.write(writer);
        writeSubclassMarker(writer, AUTOCAD_CLASS_NAME);

        // Writing code 13 with a point emits the whole point, x, y and z, matching the three codes
        // read in setGroup.
        writer.write(13, this.featureLocation);
        writer.write(14, this.leaderEndPoint);
    }

    // =================================================================================================================
    // --- Object Implementation

    @Override
    @NotNull
    public Type getDimensionType() {
        return Type.Ordinate;
    }

    @Override
    public void accept(@NotNull AcEntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    protected int getDxfFlags() {
        // Low bits hold the dimension type ordinal and the flag bits are ORed on top, so the two
        // must not overlap.
        return getDimensionType().ordinal() | getTypeFlags().getBitMask().low32();
    }

    @Override
    @NotNull
    public String getDimensionSubClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    @NotNull
    @Override
    public Dict<AcScale, OrdinateDimensionContextData> getAnnotationScaleOverrides() {
        // Returns a view mapping each scale to the entity data in its context object, not a
        // separate copy.
        return getAnnotationScales(AcOrdinateDimensionContextData.class)
                .valueView(v -> v.contextData.getEntityData());
    }
}
