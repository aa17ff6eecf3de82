package de.torrino.ac.io.dwg;

import de.torrino.ac.database.DimStyleWriter;
import de.torrino.ac.database.LinetypeTableRecord;
import de.torrino.ac.database.Handle;

import unnamed.ObjectResolver;

/**
 * Resolves a {@link Handle} to an {@link LinetypeTableRecord} and, if found, sets it as line type of the writer.
 */
class DimLinetypeResolver implements ObjectResolver {
    final DimStyleWriter writer;
    final DwgFormatReader reader;

    DimLinetypeResolver(DwgFormatReader reader, DimStyleWriter writer) {
        this.reader = reader;
        this.writer = writer;
    }

    /**
     * Registered only for R2007 and later headers. It may run after readHeader returns, once the
     * referenced object is registered.
     */
    @Override
    public void resolve(Handle handle) {
        LinetypeTableRecord block = handle.getObject(LinetypeTableRecord.class);
        if (block != null) {
            writer.setLineType(block);
        }
    }
}
