/*
 * Models an extruded surface that adds three values to its swept-surface base: an ACIS entity
 * reference, a sweep vector and a 4x4 extruded-entity transform. DXF reading sends typed group
 * codes through the setGroup overloads. Subclass marker 100 prepares the reference, int group 90
 * goes to the reference, groups 10/20/30 fill the vector and group 40 fills the matrix. Groups
 * this class does not consume fall through to the superclass. writeSurfaceData emits the same
 * codes before the superclass's surface data, and deepCopyFrom copies all three values. Bounds are
 * never added, and translation always fails.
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
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Matrix4X4;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector3D;

public class AcExtrudedSurface extends AcBasicSweptSurface<AcExtrudedSurface> {
    // ====================================================== Constants =======================================================
    /** Own entity type */
    public static final String ENTITY_TYPE = "EXTRUDEDSURFACE";
    /** AutoCAD class name */
    public static final String AUTOCAD_CLASS_NAME = "AcDbExtrudedSurface";

    /**
     * Key handed to updateMatrix together with the read state for each group-40 value of the
     * extruded entity transform.
     */
    private static final String TAG_EXTRUDED_ENTITY_TRANSFORM = "EXTRUDED_ENTITY_TRANSFORM";

    // ====================================================== Members =======================================================
    @NotNull
    private final AcSurfaceBase.AcisEntityReference extrudedSurface = new AcSurfaceBase.AcisEntityReference();
    @NotNull
    private final Vector3D sweepVector = new Vector3D();
    /**
     * Filled one group-40 value at a time by updateMatrix and written back under code 40 by
     * writeMatrix; the field itself is final and only changed in place.
     */
    @NotNull
    private final Matrix4X4 extrudedEntityTransform = new Matrix4X4();

    // ====================================================== Constructors =======================================================
    public AcExtrudedSurface(@NotNull Drawing drawing) {
        super(drawing);
    }

    // ====================================================== Methods =======================================================
    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> original, @NotNull CloneContext cloneContext) {
        // The superclass state is copied first. The cast below throws ClassCastException if
        // original is not an AcExtrudedSurface.
        super.deepCopyFrom(original, cloneContext);
        final AcExtrudedSurface extrudedSurface1 = (AcExtrudedSurface) original;
        this.extrudedSurface.setFrom(extrudedSurface1.extrudedSurface);
        this.sweepVector.setFrom(extrudedSurface1.sweepVector);
        this.extrudedEntityTransform.setFrom(extrudedSurface1.extrudedEntityTransform);
    }

    /**
     * Unlike the sweep vector and transform getters, this returns the internal reference object
     * itself, so changes made by the caller affect this entity.
     */
    @NotNull
    public AcSurfaceBase.AcisEntityReference getExtrudedSurface() {
        return extrudedSurface;
    }

    @NotNull
    public IVector3D getSweepVector() {
        return sweepVector.getCopy();
    }

    public void setSweepVector(@NotNull IVector3D sweepVector) {
        this.sweepVector.setFrom(sweepVector);
    }

    @NotNull
    public Transformation3D getExtrudedEntityTransform() {
        return extrudedEntityTransform.getCopy();
    }

    public void setExtrudedEntityTransform(@NotNull Transformation3D extrudedEntityTransform) {
        this.extrudedEntityTransform.setFrom(extrudedEntityTransform);
    }

    @SuppressWarnings("DialogTitleCapitalization")
    @Override
    public boolean setGroup(final short gid, @NotNull final String value, @NotNull final DxfReadState state) {
        // Only a subclass marker equal to AUTOCAD_CLASS_NAME triggers prepareDxfRead. Every string
        // group, that marker included, is still passed to the superclass.
        switch (gid) {
        case 100: // dxf: subclass marker
            switch (value) {
            case AUTOCAD_CLASS_NAME:
                extrudedSurface.prepareDxfRead();
                break;
            }
            break;

        }
        return super.setGroup(gid, value, state);
    }

    @Override
    public boolean setGroup(final short gid, final int value, @NotNull final DxfReadState state) {
        switch (gid) {
        case 90:
            // Int group 90 is consumed here and returns true, so the superclass never sees it on
            // this entity.
            extrudedSurface.setGroup90(this, value, state);
            return true;

        }
        return super.setGroup(gid, value, state);
    }

    @Override
    public boolean setGroup(final short gid, final double value, @NotNull final DxfReadState state) {
        switch (gid) {
        case 10: // dxf: sweep vector X component -- x in wcs
        case 20: // dxf: sweep vector Y component -- y in wcs
        case 30: // dxf: sweep vector Z component -- z in wcs
            // Groups 10, 20 and 30 stop here and never reach the superclass's double handler.
            setCoordinate(sweepVector, gid, value);
            return true;

        case 40: // dxf: extruded entity transform matrix (16 items) -- DOUBLE
            // The 16 matrix entries arrive as 16 separate calls, each carrying the same tag and
            // read state.
            updateMatrix(state, TAG_EXTRUDED_ENTITY_TRANSFORM, extrudedEntityTransform, value);
            return true;

        }
        return super.setGroup(gid, value, state);
    }

    @SuppressWarnings("DialogTitleCapitalization")
    @Override
    protected void writeSurfaceData(@NotNull final ExtendedDxfWriter writer) throws AcException {
        // === AcDbExtrudedSurface ===
        writer.write(100, AUTOCAD_CLASS_NAME);
        // The codes are written in the order the reader expects: marker, 90 for the reference, 10
        // for the vector and 40 for the matrix. The superclass's surface data follows.
        extrudedSurface.write(writer, 90);
        writer.write(10, sweepVector);
        writeMatrix(writer, 40, extrudedEntityTransform);

        super.writeSurfaceData(writer);
    }

    @Override
    @Nullable
    public String getMainAutocadClassName() {
        return super.getMainAutocadClassName();
    }

    @NotNull
    @Override
    protected AcExtrudedSurface create(@NotNull Drawing drawing) {
        return new AcExtrudedSurface(drawing);
    }

    @Override
    public void accept(@NotNull AcEntityVisitor visitor) {
        // Passing this with its static type AcExtrudedSurface selects visit(AcExtrudedSurface)
        // among the visitor's overloads.
        visitor.visit(this);
    }

    @Override
    public void addBounds(@NotNull VariableBounds3D target, @NotNull Transformation3D trafo,
                          @NotNull RayBoundsHandling rbh, boolean addHarmlessEntities) {
        // bounds of extruded surfaces are not calculated
    }

    @Override
    public void translate(double x, double y, double z) throws AcException {
        // Always throws. AcEntitySetView.translate with an undone-entities collection catches this
        // and records the entity, while the three-argument translate lets the exception propagate.
        throw new AcException("err!NoTranslation", ENTITY_TYPE);
    }

    @NotNull
    @Override
    public String getEntityType() {
        return ENTITY_TYPE;
    }

    @Nullable
    @Override
    public AcConverter.EntityTypeEnum getEntityTypeEnum() {
        return AcConverter.ENTITY_TYPE_EXTRUDEDSURFACE;
    }

    @Override
    public <S> void convert(@NotNull AcConverter<S> converter, S param) {
        converter.convert(this, param);
    }

    @Nullable
    @Override
    public String getAutocadClassName() {
        // The same constant is written as the subclass marker in writeSurfaceData and matched in
        // setGroup.
        return AUTOCAD_CLASS_NAME;
    }


}
