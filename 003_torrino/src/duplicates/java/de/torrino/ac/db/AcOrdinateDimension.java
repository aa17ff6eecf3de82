/*
 * An ordinate dimension adds a feature location and a leader end point to the common dimension
 * data. It fills their coordinates from DXF groups 13/23/33 and 14/24/34, shifts both under
 * translation, and writes them after the AcDbOrdinateDimension subclass marker. An instance can
 * also be built by replaying a ProtoDimension into it.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.IVector3D;

/**
 * An ordinate Dimension
 */
public class AcOrdinateDimension extends AcDimension<AcOrdinateDimension> {

    public static final String AUTOCAD_CLASS_NAME = "AcDbOrdinateDimension";

    @NotNull
    private IPoint3D featureLocation = IPoint3D.ZERO;

    @NotNull
    private IPoint3D leaderEndPoint = IPoint3D.ZERO;

    public AcOrdinateDimension(@NotNull final Drawing drawing) {
        super(drawing);
    }

    @Override
    protected void deepCopyFrom(@NotNull final AcHandledObject<?> prototype, @NotNull final CloneContext cloneContext) {
        super.deepCopyFrom(prototype, cloneContext);
        final AcOrdinateDimension copy = (AcOrdinateDimension)prototype;
        // Deep copies assign the points as references, while the setters store getCopy() results.
        this.featureLocation = copy.featureLocation;
        this.leaderEndPoint  = copy.leaderEndPoint;
    }

    @Override
    @NotNull
    protected AcOrdinateDimension create(@NotNull final Drawing drawing) {
        return new AcOrdinateDimension(drawing);
    }

    AcOrdinateDimension(@NotNull final ProtoDimension prototype, @NotNull final DxfReadState readState) throws AcException {
        this(prototype.getDrawing());
        // The delegating constructor must run first, so the object is bound to the prototype's
        // drawing before replayTo is handed this object and the read state.
        prototype.replayTo(this, readState);
    }

    /**
     * Returns the feature location.
     *
     * @return the feature location
     */
    @NotNull
    public IPoint3D getFeatureLocation() {
        return featureLocation;
    }

    /**
     * Sets the Feature Location.
     *
     * @param featureLocation the Feature Location.
     */
    public void setFeatureLocation(@NotNull IPoint3D featureLocation) {
        // Stores getCopy() of the argument, not the reference passed in, while the getter returns
        // the stored point itself.
        this.featureLocation = featureLocation.getCopy();
    }

    /**
     * Returns the leader endpoint.
     *
     * @return the leader endpoint
     */
    @NotNull
    public IPoint3D getLeaderEndPoint() {
        return leaderEndPoint;
    }

    /**
     * Sets the Leader endpoint
     *
     * @param leaderEndPoint the Leader endpoint.
     */
    public void setLeaderEndPoint(@NotNull final IPoint3D leaderEndPoint) {
        this.leaderEndPoint = leaderEndPoint.getCopy();
    }

    @Override
    protected void translate(@NotNull final IVector3D translation, @NotNull final IVector2D planarTranslation) {
        // Both points are shifted by the 3D translation, so a feature location (1,2,0) moved by
        // (10,0,0) becomes (11,2,0).
        this.featureLocation = this.featureLocation.plus(translation);
        this.leaderEndPoint = this.leaderEndPoint.plus(translation);
    }

    @Override
    public boolean setGroup(final short groupCode, final double value, @NotNull DxfReadState readState) {
        switch (groupCode) {
            case 13:
            case 23:
            case 33:
                // CoordHelper.set gets the group code so it can pick the coordinate, which in DXF
                // numbering is X for 13, Y for 23 and Z for 33. Returning true keeps these codes
                // from the superclass.
                this.featureLocation = CoordHelper.set(this.featureLocation, groupCode, value);
                return true;
            case 14:
            case 24:
            case 34:
                this.leaderEndPoint = CoordHelper.set(this.leaderEndPoint, groupCode, value);
                return true;
        }
        return super.setGroup(groupCode, value, readState);
    }

    @Nullable
    @Override
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    @Override
    public void write(@NotNull final ExtendedDxfWriter out) throws AcException {
        super.write(out);

        // 100 AcDbOrdinateDimension
        writeSubclassMarker(out, AUTOCAD_CLASS_NAME);

        // Each point goes out under its base code, matching the 13/23/33 and 14/24/34 groups that
        // setGroup reads.
        out.write(13, this.featureLocation);
        out.write(14, this.leaderEndPoint);
    }

    @NotNull
    @Override
    public Type getDimensionType() {
        return Type.Ordinate;
    }

    @Override
    public void accept(@NotNull AcEntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    protected int getDxfFlags() {
        // ORs the ordinal of Type.Ordinate with the low 32 bits of the type flag mask, so
        // reordering Type's constants changes the written value. For example, an ordinal of 6 with
        // a mask of 128 gives 134.
        return getDimensionType().ordinal() | getTypeFlags().getBitMask().low32();
    }

    @NotNull
    @Override
    public String getDimensionSubClassName() {
        return AUTOCAD_CLASS_NAME;
    }
}
