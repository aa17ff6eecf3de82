package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.Ac2LineAngularDimension;
import de.torrino.ac.db.AcDimension;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * A reader for 2Line Angular Dimension entities.
 *
 */
class Dwg2LineAngularDimensionReader extends DwgBasicDimensionReader<Ac2LineAngularDimension> {
    public static final int DWG_OBJECT_TYPE = 24;

    @Override
    @NotNull
    protected AcDimension.Type getDimensionType() {
        return AcDimension.Type.Angular;
    }

    @Override
    @NotNull
    protected Ac2LineAngularDimension create(@NotNull DwgReader reader) {
        return new Ac2LineAngularDimension(reader.getDrawing());
    }

    @Override
    protected void readInternalData(@NotNull DwgReader reader, @NotNull ObjectInfo info, @NotNull Ac2LineAngularDimension dimension) throws IOException {
        // The common dimension data comes first in the stream, so the super call must stay ahead
        // of these reads.
        super.readInternalData(reader, info, dimension);

        /* (2) RAW - Dimension arc defining point */
        dimension.setAngleTipPoint(reader.readRawPoint2D());
        /* (3) BD3 - first extension line start point */
        dimension.setExtensionLine1Start(reader.readBitPoint3D());
        /* (3) BD3 - first extension line end point */
        dimension.setExtensionLine1End(reader.readBitPoint3D());
        /* (3) BD3 - second extension line start point */
        dimension.setExtensionLine2Start(reader.readBitPoint3D());
        /* (3) BD3 - second extension line end point */
        dimension.setExtensionLine2End(reader.readBitPoint3D());
    }
}
