package de.torrino.ac.io.dwg;

import de.torrino.ac.database.DimStyleWriter;
import de.torrino.ac.database.LinetypeTableRecord;
import de.torrino.ac.database.Handle;

import unnamed.ObjectResolver;

/**
 * Resolves a {@link Handle} to an {@link LinetypeTableRecord} and, if found, sets it as first extension line type of the
 * writer.
 */
class ExtLine1LinetypeResolver implements ObjectResolver {
    final DimStyleWriter writer;
    final DwgFormatReader reader;

    ExtLine1LinetypeResolver(DwgFormatReader reader, DimStyleWriter writer) {
        this.reader = reader;
        this.writer = writer;
    }

    @Override
    public void resolve(Handle handle) {
        LinetypeTableRecord block = handle.getObject(LinetypeTableRecord.class);
        // A handle that yields no linetype record leaves the writer's first extension line type as
        // it was, so null is never set.
        if (block != null) {
            writer.setLineTypeExt1(block);
        }
    }
}
