/*
 * Reads a 3-point angular dimension. The common dimension fields come from
 * DwgBasicDimensionReader, and then four 3D points are read in a fixed order. The entity is
 * created attached to the reader's drawing, and the reader reports type code 0x17 and the class of
 * the entity it produces.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.Ac3PointAngularDimension;
import de.torrino.ac.db.AcDimension;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

/**
 * The DWG object reader for a 3-point angular dimension.
 */

class DwgAngular3PointDimensionReader extends DwgBasicDimensionReader<Ac3PointAngularDimension> {

    /**
     * Fixed object type code returned by getDwgObjectType.
     */
    public static final int DWG_OBJECT_TYPE = 0x17;

    //
    // Implementation of the abstract methods in DwgBasicDimensionReader
    //

    @Override
    @NotNull
    protected AcDimension.Type getDimensionType() {
        return AcDimension.Type.Angular3Point;
    }

    //
    // Overrides of DwgEntityReader
    //

    @Override
    @NotNull
    public Ac3PointAngularDimension create(@NotNull DwgReader reader) {
        return new Ac3PointAngularDimension(reader.getDrawing());
    }

    @Override
    public void readEntityData(@NotNull DwgReader reader, @NotNull ObjectReadInfo info, @NotNull Ac3PointAngularDimension dimension) throws IOException {
        // The base fields must be read first; the definition point, both extension line starts and
        // the angle tip point follow directly in that order.
        super.readEntityData(reader, info, dimension);
        dimension.setDefinitionPoint(reader.readBitPoint3D());
        dimension.setExtensionLine1Start(reader.readBitPoint3D());
        dimension.setExtensionLine2Start(reader.readBitPoint3D());
        dimension.setAngleTipPoint(reader.readBitPoint3D());
    }

    //
    // Implementation of the abstract methods in DwgObjectReader
    //

    @Override
    @Nullable
    public Integer getDwgObjectType() {
        return DWG_OBJECT_TYPE;
    }

    @NotNull
    @Override
    public Class<Ac3PointAngularDimension> getDecaffClass() {
        return Ac3PointAngularDimension.class;
    }
}
