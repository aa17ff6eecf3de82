/*
 * Reads the context data of an ordinate dimension. The superclass reads the shared dimension
 * context fields first, then two 3D points are read: the definition point and the leader end
 * point. No numeric DWG type code is given, so this kind is identified only by its DXF and class
 * names.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.AcOrdinateDimensionContextData;
import de.torrino.ac.db.context.OrdinateDimensionContextData;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

class DwgOrdinateDimensionContextDataReader extends DwgDimensionContextDataReader<AcOrdinateDimensionContextData, OrdinateDimensionContextData> {

    @Override
    protected void readEntityRelatedData(@NotNull DwgReader reader, @NotNull ObjectReadInfo info,
                                         @NotNull AcHandledObject<?> data, @NotNull OrdinateDimensionContextData context)
            throws IOException {
        // The superclass fields come first in the stream, so this call must precede the two point
        // reads or both points would be taken from the wrong bits.
        super.readEntityRelatedData(reader, info, data, context);
        context.setDefinitionPoint(reader.readBitPoint3D());
        context.setLeaderEndPoint(reader.readBitPoint3D());
    }

    @Override
    public @NotNull String getDxfObjectType() {
        return "ACDB_ORDDIMOBJECTCONTEXTDATA_CLASS";
    }

    @Override
    public @NotNull String getAcClass() {
        return "AcDbOrdinateDimensionObjectContextData";
    }

    @Override
    public @Nullable Integer getDwgObjectType() {
        return null;
    }

    @Override
    protected @NotNull AcOrdinateDimensionContextData create(@NotNull DwgReader reader) {
        return new AcOrdinateDimensionContextData(reader.getDrawing());
    }

    @Override
    public @NotNull Class<AcOrdinateDimensionContextData> getDecaffClass() {
        return AcOrdinateDimensionContextData.class;
    }
}
