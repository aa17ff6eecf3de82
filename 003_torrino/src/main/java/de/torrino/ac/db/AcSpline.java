/*
 * Represents a SPLINE entity whose geometry handling comes from AcSplineBase. It adds the entity
 * type name, dispatch to converters and visitors, a version check after DXF reading, and writing
 * of extended data after the base output.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcDbBridge;
import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;

/**
 * Spline.
 *
 */
public class AcSpline extends AcSplineBase<AcSpline> {

    public static final String ENTITY_TYPE = "SPLINE";

    public AcSpline(@NotNull Drawing drawing) {
        super(drawing);
    }

    @Override
    protected @NotNull AcSpline create(@NotNull Drawing drawing) {
        return new AcSpline(drawing);
    }

    @Override
    public AcConverter.EntityTypeEnum getEntityTypeEnum() {
        return AcConverter.ENTITY_TYPE_SPLINE;
    }

    @Override
    public <T> void convert(@NotNull AcConverter<T> converter, T o) {
        converter.convert(this, o);
    }

    @Override
    public boolean finishRead(@NotNull DxfReadState info) {
        // Splines from files older than R13 still load: the warning is only reported, and the
        // result comes from the base class.
        if (!info.isVersionSameOrNewer(AcVersion.VERSION_ACAD_R13)) {
            AcDbBridge.BRIDGE.warnFutureEntity(this);
        }
        return super.finishRead(info);
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter out) throws AcException {
        super.write(out);
        // Extended data and unknown embedded objects are written after all of the base class's
        // groups, so they end the record.
        writeEEDAndUnknownEmbeddedObjects(out);
    }

    @Override
    public @NotNull String getEntityType() {
        return ENTITY_TYPE;
    }

    @Override
    public void accept(@NotNull AcEntityVisitor visitor) {
        visitor.visit(this);
    }
}
