/*
 * Reads a point entity in stream order: the 3D position, thickness, extrusion direction and then
 * one double. That last double is wrapped as an angle in radians and stored as the flat direction.
 * The DWG type code is 0x1b.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcPoint;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Angle;

import java.io.IOException;

class DwgPointReader extends DwgEntityReader<AcPoint> {

    public static final int DWG_OBJECT_TYPE = 0x1b;

    @Override
    public @NotNull AcPoint create(@NotNull DwgReader reader) {
        return new AcPoint(reader.getDrawing());
    }

    @Override
    public void readEntityData(@NotNull DwgReader reader, @NotNull ObjectReadInfo info, @NotNull AcPoint data)
            throws IOException {
        data.setPosition(reader.readBitPoint3D());
        data.setThickness(reader.readBitThickness());
        data.setUpward(reader.readBitExtrusion());
        // The raw double is interpreted as radians; for example, 1.5708 becomes roughly a quarter
        // turn.
        data.setFlatDir(Angle.radians(reader.readBitDouble()));
    }

    @Override
    public @NotNull String getDxfObjectType() {
        return "POINT";
    }

    @Override
    public @Nullable Integer getDwgObjectType() {
        return DWG_OBJECT_TYPE;
    }

    @Override
    public @NotNull String getAcClass() {
        return "AcDbPoint";
    }

    @Override
    public @NotNull Class<AcPoint> getDecaffClass() {
        return AcPoint.class;
    }
}
