/*
 * Reads trace entities (type code 32). All field reading is inherited from
 * DwgQuadrilinearBaseReader, so this class only supplies a fresh AcTrace, the DXF name TRACE and
 * the class name AcDbTrace.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcTrace;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

/**
 * Reads a DWG {@code TRACE} entity.
 */
class DwgTraceReader extends DwgQuadrilinearBaseReader<AcTrace> {
    public final static int DWG_OBJECT_TYPE = 32;

    @NotNull
    @Override
    protected AcTrace create(@NotNull DwgReader reader) {
        return new AcTrace(reader.getDrawing());
    }

    @NotNull
    @Override
    public String getDxfObjectType() {
        return "TRACE";
    }

    @NotNull
    @Override
    public String getAcClass() {
        return "AcDbTrace";
    }
}
