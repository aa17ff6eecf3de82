/*
 * Reads a linear dimension from DWG. The base class reads the common dimension data, then this
 * class reads three definition points and two angles. The dimension type reported to the base
 * class is Standard.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcDimension;
import de.torrino.ac.db.AcLinearDimension;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Angle;

import java.io.IOException;

class DwgLinearDimensionReader extends DwgBasicDimensionReader<AcLinearDimension> {
    public static final int DWG_OBJECT_TYPE = 0x15;

    @NotNull
    @Override
    protected AcDimension.Type getDimensionType() {
        return AcDimension.Type.Standard;
    }

    @NotNull
    @Override
    public AcLinearDimension create(@NotNull final DwgReader reader) {
        return new AcLinearDimension(reader.getDrawing());
    }

    @Override
    public void readEntityData(@NotNull final DwgReader reader, @NotNull final ObjectReadInfo info, @NotNull final AcLinearDimension dimension) throws IOException {
        // The shared dimension fields come first in the stream, so they must be read before the
        // linear-specific points.
        super.readEntityData(reader, info, dimension);
        dimension.setExtensionLine1Start(reader.readBitPoint3D());
        dimension.setExtensionLine2Start(reader.readBitPoint3D());
        dimension.setDefinitionPoint(reader.readBitPoint3D());
        // Oblique and rotation angles are read as radians.
        dimension.setObliqueAngle(Angle.radians(reader.readBitDouble()));
        dimension.setRotationAngle(Angle.radians(reader.readBitDouble()));
    }

    @Nullable
    @Override
    public Integer getDwgObjectType() {
        return DWG_OBJECT_TYPE;
    }

    @NotNull
    @Override
    public Class<AcLinearDimension> getDecaffClass() {
        return AcLinearDimension.class;
    }
}
