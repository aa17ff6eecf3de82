/*
 * Reads angular dimension context data. The superclass reads the shared dimension context fields,
 * and this reader adds one 3D definition point. It has no numeric DWG type code, since it returns
 * null, and it reports its DXF object type and class name as strings instead.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcAngularDimensionContextData;
import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.context.AngularDimensionContextData;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

/**
 * The DWG object reader for an AngularDimensionContextData.
 */

class DwgAngularDimensionContextDataReader extends DwgDimensionContextDataReader<AcAngularDimensionContextData, AngularDimensionContextData> {

    @Override
    protected void readEntityRelatedData(@NotNull DwgReader reader, @NotNull ObjectReadInfo info, @NotNull AcHandledObject<?> object, @NotNull AngularDimensionContextData contextData) throws IOException {
        // The definition point follows the shared data in the stream, so the super call has to
        // come first.
        super.readEntityRelatedData(reader, info, object, contextData);
        contextData.setDefinitionPoint(reader.readBitPoint3D());
    }

    @NotNull
    @Override
    public String getDxfObjectType() {
        return "ACDB_ANGDIMOBJECTCONTEXTDATA_CLASS";
    }

    @NotNull
    @Override
    public String getAcClass() {
        return "AcDbAngularDimensionObjectContextData";
    }

    @Nullable
    @Override
    public Integer getDwgObjectType() {
        // Null stands for the absence of a fixed numeric type code for this object.
        return null;
    }

    @NotNull
    @Override
    protected AcAngularDimensionContextData create(@NotNull DwgReader reader) {
        // A new object bound to the reader's drawing is created for each record.
        return new AcAngularDimensionContextData(reader.getDrawing());
    }

    @NotNull
    @Override
    public Class<AcAngularDimensionContextData> getDecaffClass() {
        return AcAngularDimensionContextData.class;
    }
}
