/*
 * Reader for plain block references. It creates a new AcInsert for the drawing and reports the
 * type names, leaving every field to the shared insert logic in DwgInsertBaseReader.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcInsert;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

/**
 * Deserialization for {@link AcInsert AcInserts}.
 */
class DwgInsertReader extends DwgInsertBaseReader<AcInsert> {
    public static final int DWG_OBJECT_TYPE = 7;

    @Override
    protected @NotNull AcInsert create(@NotNull DwgReader reader) {
        return new AcInsert(reader.getDrawing());
    }

    @Override
    public @NotNull String getDxfObjectType() {
        return "INSERT";
    }

    @Override
    public @NotNull String getAcClass() {
        return "AcDbBlockReference";
    }
}
