/*
 * Reads a diameter dimension. The shared dimension fields are read in the superclass, and then the
 * arc-line intersection point, the definition point and the leader length follow. The reader
 * reports the Diameter dimension type and a fixed DWG type code.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcDiametricDimension;
import de.torrino.ac.db.AcDimension;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

/**
 * Class for reading diameter dimensions.
 */
class DwgDiameterDimensionReader extends DwgBasicDimensionReader<AcDiametricDimension> {

    public static final int DWG_OBJECT_TYPE = 0x1a;

    @Override
    protected @NotNull AcDimension.Type getDimensionType() {
        return AcDimension.Type.Diameter;
    }

    @Override
    public @NotNull AcDiametricDimension create(@NotNull DwgReader reader) {
        return new AcDiametricDimension(reader.getDrawing());
    }

    @Override
    public void readEntityData(@NotNull DwgReader reader, @NotNull ObjectReadInfo objectReadInfo,
                               @NotNull AcDiametricDimension dimension) throws IOException {
        // The shared dimension fields precede these three values in the stream, so the superclass
        // must read first.
        super.readEntityData(reader, objectReadInfo, dimension);

        dimension.setArcLineIntersection(reader.readBitPoint3D());
        dimension.setDefinitionPoint(reader.readBitPoint3D());
        dimension.setLeaderLength(reader.readBitDouble());
    }

    @Override
    public @Nullable Integer getDwgObjectType() {
        return DWG_OBJECT_TYPE;
    }

    @Override
    public @NotNull Class<AcDiametricDimension> getDecaffClass() {
        return AcDiametricDimension.class;
    }
}
