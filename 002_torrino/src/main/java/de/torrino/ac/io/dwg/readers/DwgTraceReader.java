/*
 * Binds the TRACE entity to DwgQuadrilinearBaseReader. It supplies the DXF name, the DWG type code
 * 32 and the class name, and creates an empty AcTrace in the reader's drawing; reading of its
 * fields is inherited from the base class.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcTrace;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

class DwgTraceReader extends DwgQuadrilinearBaseReader<AcTrace> {

    public static final int DWG_OBJECT_TYPE = 32;

    @NotNull
    @Override
    public AcTrace create(@NotNull DwgReader reader) {
        return new AcTrace(reader.getDrawing());
    }

    @NotNull
    @Override
    public String getDxfObjectType() {
        return "TRACE";
    }

    @Nullable
    @Override
    public Integer getDwgObjectType() {
        return DWG_OBJECT_TYPE;
    }

    @NotNull
    @Override
    public String getAcClass() {
        return "AcDbTrace";
    }

    @NotNull
    @Override
    public Class<AcTrace> getDecaffClass() {
        return AcTrace.class;
    }
}
