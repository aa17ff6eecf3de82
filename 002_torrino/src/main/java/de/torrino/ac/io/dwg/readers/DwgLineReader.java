/*
 * Reads a LINE entity from DWG into an AcLine, then its thickness and extrusion. R13 and R14 store
 * both end points as full 3D points. Later versions store the coordinates paired per axis, and
 * each end coordinate is read with its start coordinate as the default.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcLine;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

class DwgLineReader extends DwgEntityReader<AcLine> {
    public static final int DWG_OBJECT_TYPE = 0x13;

    @NotNull
    @Override
    public AcLine create(@NotNull final DwgReader reader) {
        return new AcLine(reader.getDrawing());
    }

    @Override
    public void readEntityData(@NotNull final DwgReader reader, @NotNull final ObjectReadInfo info, @NotNull final AcLine line) throws IOException {
        if (reader.isR13R14()) {
            line.setStartPoint(reader.readBitPoint3D());
            line.setEndPoint(reader.readBitPoint3D());
        } else {
            // When set, the line lies in z = 0 and no z coordinates follow in the stream.
            final boolean flat = reader.readBool();
            final double x1 = reader.readRawDouble();
            // The end coordinate can be stored as "same as start". For a line from (1, 2) to (1,
            // 5), x2 takes its default of 1 while y2 is read as 5.
            final double x2 = reader.readBitDoubleWithDefault(x1);
            final double y1 = reader.readRawDouble();
            final double y2 = reader.readBitDoubleWithDefault(y1);
            final double z1;
            final double z2;
            if (flat) {
                z1 = z2 = 0;
            } else {
                z1 = reader.readRawDouble();
                z2 = reader.readBitDoubleWithDefault(z1);
            }
            line.setStartPoint(x1, y1, z1);
            line.setEndPoint(x2, y2, z2);
        }
        // Thickness and extrusion follow the points in every version.
        line.setThickness(reader.readBitThickness());
        line.setUpward(reader.readBitExtrusion());
    }

    @NotNull
    @Override
    public String getDxfObjectType() {
        return "LINE";
    }

    @Nullable
    @Override
    public Integer getDwgObjectType() {
        return DWG_OBJECT_TYPE;
    }

    @NotNull
    @Override
    public String getAcClass() {
        return "AcDbLine";
    }

    @NotNull
    @Override
    public Class<AcLine> getDecaffClass() {
        return AcLine.class;
    }
}
