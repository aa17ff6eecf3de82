/*
 * Reads a radius dimension. It reads the common dimension data through the base class, then the
 * radius-specific points and leader length.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcDimension;
import de.torrino.ac.db.AcRadialDimension;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

class DwgRadiusDimensionReader extends DwgBasicDimensionReader<AcRadialDimension> {

    /**
     * DWG object type of this class
     */
    public static final int DWG_OBJECT_TYPE = 0x19;

    @Override
    @NotNull
    protected AcDimension.Type getDimensionType() {
        return AcDimension.Type.Radius;
    }

    @Override
    @NotNull
    protected AcRadialDimension create(@NotNull final DwgReader reader) {
        return new AcRadialDimension(reader.getDrawing());
    }

    @Override
    protected void readInternalData(@NotNull final DwgReader reader,
                                    @NotNull final ObjectInfo objectInfo,
                                    @NotNull final AcRadialDimension entity) throws IOException {
        // The base fields come first in the stream. Calling super afterwards, or not at all, would
        // misalign every following read.
        super.readInternalData(reader, objectInfo, entity);

        // The definition point, the arc/line intersection and the leader length are read in this
        // fixed order.
        entity.setDefinitionPoint(reader.readBitPoint3D());
        entity.setArcLineIntersection(reader.readBitPoint3D());
        entity.setLeaderLength(reader.readBitDouble());
    }
}
