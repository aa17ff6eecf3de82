/*
 * Reads a revolved surface. It reads the shared surface data through the base class, then the
 * draft info, the solid and close-to-axis flags, the axis, both angles, a transform matrix and the
 * reference to the revolved entity, all in fixed stream order.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcRevolvedSurface;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.geom.Angle;

import java.io.IOException;

public class DwgRevolvedSurfaceReader extends DwgSurfaceBaseReader<AcRevolvedSurface> {

    /**
     * ACDB class name
     */
    static final String AC_CLASS = "AcDbRevolvedSurface";

    @Override
    protected void readInternalData(@NotNull final DwgReader reader,
                                    @NotNull final ObjectInfo objectInfo,
                                    @NotNull final AcRevolvedSurface object) throws IOException {
        // Base surface fields precede the revolve data, so super must run first.
        super.readInternalData(reader, objectInfo, object);

        // Draft values are written into the draft info object the surface already holds, not into
        // a new one.
        readDraftInfo(reader, object.getDraftInfo());
        object.setSolid(reader.readBool());
        object.setCloseToAxis(reader.readBool());
        object.setAxisPoint(reader.readBitPoint3D());
        object.setAcisVector(reader.readBitVector3D());
        // Both angles are stored in radians. The revolve angle comes before the start angle.
        object.setRevolveAngle(Angle.radians(reader.readBitDouble()));
        object.setStartAngle(Angle.radians(reader.readBitDouble()));
        object.setRevolvedEntityTransform(readMatrix(reader));

        // The entity reference is also filled into the holder that the surface already owns.
        readAcisEntityReference(reader, object.getRevolvedEntity());
    }

    @Override
    @NotNull
    protected AcRevolvedSurface create(@NotNull final DwgReader reader) {
        return new AcRevolvedSurface(reader.getDrawing());
    }

    @Override
    @NotNull
    public String getDxfObjectType() {
        return "REVOLVEDSURFACE";
    }

    @Override
    @NotNull
    public String getAcClass() {
        return AC_CLASS;
    }
}
