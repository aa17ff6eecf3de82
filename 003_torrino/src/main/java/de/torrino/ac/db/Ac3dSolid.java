/*
 * Models a 3D solid entity that leaves its body data to the ACIS-based superclass and adds only a
 * reference to a history object. The history reference comes from DXF group 350 through a deferred
 * handle resolver. On deep copy it is pointed at the clone of the source's history object. It is
 * written only for R13 or newer drawings, after the AcDb3dSolid subclass marker. Translation is
 * refused with an exception. Whether the entity counts as unknown, and how severe its absence is,
 * both follow the EARLY_SUPPORT flag.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.Transformation3D;

/**
 * 3D solid.
 *
 */
public class Ac3dSolid extends AcAcisBasedEntity<Ac3dSolid> {

    /** The dxf entity type name */
    public static final String ENTITY_TYPE = "3DSOLID";
    /** AutoCAD class names. */
    public static final String AUTOCAD_SUBCLASS_3DSOLID = "AcDb3dSolid";
    /**
     * Optional history object; it stays null when group 350 is absent or holds a zero handle.
     */
    private AcObject<?> historyObject;

    /**
     * Creates a new {@link Ac3dSolid}.
     *
     * @param drawing the drawing
     */
    public Ac3dSolid(@NotNull Drawing drawing) {
        super(drawing);
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext cloneContext) {
        super.deepCopyFrom(source, cloneContext);
        Ac3dSolid aSource = (Ac3dSolid) source;
        // Registered only when the source has a history object, since getHandle() would otherwise
        // be called on null; the copy's field is set once the listener gets the new handle.
        if (aSource.historyObject != null) {
            cloneContext.addCloneListener(aSource.historyObject.getHandle(), CloneContext.CloneCreation.SeparateCreate, (oldHandle, newHandle) -> historyObject = newHandle.getObjectAs(AcObject.class));
        }
    }

    @Override
    @NotNull
    protected Ac3dSolid create(@NotNull Drawing drawing) {
        return new Ac3dSolid(drawing);
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion acVersion) {
        return false;
    }

    @Override
    @NotNull
    public String getEntityType() {
        return ENTITY_TYPE;
    }

    @Nullable
    @Override
    public AcConverter.EntityTypeEnum getEntityTypeEnum() {
        return AcConverter.ENTITY_TYPE_3DSOLID;
    }

    @Override
    public <S> void convert(@NotNull AcConverter<S> converter, S context) {
        converter.convert(this, context);
    }

    @Override
    public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState readState) {
        switch (groupCode) {
            case 350:  // history object
                long handle = AcHandle.parseHandle(value);
                if (handle != 0) {
                    // Always deferred, even when the handle is already known; a zero handle is
                    // consumed without setting anything.
                    readState.addHandleResolver(handle, (h) -> historyObject = h.getObjectAs(AcObject.class));
                }
                return true;
        }
        return super.setGroup(groupCode, value, readState);
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        super.write(writer);
        // Pre-R13 output carries neither the subclass marker nor the history handle.
        if (getDrawing().isR13orNewer()) {
            writer.write(100, AUTOCAD_SUBCLASS_3DSOLID);
            writer.writeHandle(350, historyObject);
        }
    }

    @Override
    public void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D feature, @NotNull RayBoundsHandling rayBoundsHandling, boolean accurately) {
    }

    @Override
    public boolean isUnknownEntity() {
        return !EARLY_SUPPORT;
    }

    @Override
    public void translate(double deltaX, double deltaY, double deltaZ) throws AcException {
        throw new AcException("err!NoTranslation", ENTITY_TYPE);
    }

    @Override
    public void accept(@NotNull AcEntityVisitor visitor) {
        visitor.visit(this);
    }

    @NotNull
    @Override
    public MissingSeverity getMissingSeverity() {
        // With EARLY_SUPPORT on, a missing solid counts as substantial; with it off, as venial,
        // while isUnknownEntity then reports the solid as unknown.
        return EARLY_SUPPORT ? MissingSeverity.Substantial : MissingSeverity.Venial;
    }

}
