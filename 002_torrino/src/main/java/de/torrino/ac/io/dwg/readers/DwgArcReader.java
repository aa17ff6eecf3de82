/*
 * Reads an arc. The circle base reader reads the circle fields, and then the start and end angles
 * follow as bit doubles. The reader reports type code 0x11 and the DXF name ARC.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcArc;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Angle;

import java.io.IOException;

/**
 * The DWG object reader for an arc.
 */

class DwgArcReader extends DwgCircleBaseReader<AcArc> {

    public static final int DWG_OBJECT_TYPE = 0x11;

    //
    // Overrides related to DwgEntityReader
    //

    @NotNull
    @Override
    public AcArc create(@NotNull DwgReader reader) {
        return new AcArc(reader.getDrawing());
    }

    @NotNull
    @Override
    public String getDxfObjectType() {
        return "ARC";
    }

    @Nullable
    @Override
    public Integer getDwgObjectType() {
        return DWG_OBJECT_TYPE;
    }

    //
    // Implementation of the abstract methods in DwgEntityReader
    //

    @Override
    public void readEntityData(@NotNull DwgReader reader, @NotNull ObjectReadInfo info, @NotNull AcArc arc) throws IOException {
        // The angles follow the circle data in the stream, so the base call comes first.
        super.readEntityData(reader, info, arc);
        // Stored angle values are interpreted as radians.
        arc.setStartAngle(Angle.radians(reader.readBitDouble()));
        arc.setEndAngle(Angle.radians(reader.readBitDouble()));
    }

    //
    // Implementation of the abstract methods in DwgObjectReader
    //

    @NotNull
    @Override
    public String getAcClass() {
        return "AcDbArc";
    }

    @NotNull
    @Override
    public Class<AcArc> getDecaffClass() {
        return AcArc.class;
    }
}
