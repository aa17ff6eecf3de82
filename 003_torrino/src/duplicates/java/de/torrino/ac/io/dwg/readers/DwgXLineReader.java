/*
 * Maps DWG XLINE objects onto AcXLine. create builds a new infinite line for the reader's drawing,
 * and reading its geometry is handled by the infinite-line base reader. The remaining members
 * report the type identifiers.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcXLine;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

/**
 * DWG reader for a {@link AcXLine}.
 *
 * @see AcXLine
 */
/* package */class DwgXLineReader extends DwgInfiniteLineBaseReader<AcXLine> {

    public static final int DWG_OBJECT_TYPE = 41;

    @Override
    protected @NotNull AcXLine create(@NotNull final DwgReader reader) {
        return new AcXLine(reader.getDrawing());
    }

    @Override
    public @NotNull String getDxfObjectType() {
        return "XLINE";
    }

    @Override
    public @NotNull String getAcClass() {
        return "AcDbXline";
    }
}
