/*
 * Reads an ordinate dimension entity. The base dimension reader consumes the shared fields, then
 * three 3D points and one raw byte follow. Bit 0 of that byte, when set, adds the OrdinateX flag
 * to the type flags already on the dimension.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcDimension;
import de.torrino.ac.db.AcOrdinateDimension;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

class DwgOrdinateDimensionReader extends DwgBasicDimensionReader<AcOrdinateDimension> {

    public static final int DWG_OBJECT_TYPE = 0x14;

    @Override
    public @NotNull AcOrdinateDimension create(@NotNull DwgReader reader) {
        return new AcOrdinateDimension(reader.getDrawing());
    }

    @Override
    protected AcDimension.@NotNull Type getDimensionType() {
        return AcDimension.Type.Ordinate;
    }

    @Override
    public void readEntityData(@NotNull DwgReader reader, @NotNull ObjectReadInfo info,
                               @NotNull AcOrdinateDimension dim) throws IOException {
        super.readEntityData(reader, info, dim);
        dim.setDefinitionPoint(reader.readBitPoint3D());
        dim.setFeatureLocation(reader.readBitPoint3D());
        dim.setLeaderEndPoint(reader.readBitPoint3D());
        // Only the lowest bit is tested: a byte of 0x03 sets OrdinateX and 0x02 does not. A clear
        // bit leaves the existing flags untouched rather than removing OrdinateX.
        if ((reader.readRawChar() & 1) != 0) {
            dim.setTypeFlags(dim.getTypeFlags().set(AcDimension.TypeFlags.OrdinateX));
        }
    }

    @Override
    public @Nullable Integer getDwgObjectType() {
        return DWG_OBJECT_TYPE;
    }

    @Override
    public @NotNull Class<AcOrdinateDimension> getDecaffClass() {
        return AcOrdinateDimension.class;
    }
}
