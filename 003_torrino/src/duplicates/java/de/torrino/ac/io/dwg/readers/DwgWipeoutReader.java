/*
 * Maps DWG wipeout objects onto AcWipeout. create makes a new wipeout for the reader's drawing,
 * and decoding its fields is left to the image base reader it extends. The other methods only
 * report the type names.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcWipeout;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

/**
 * DWG reader for a {@link AcWipeout}.
 *
 * @see AcWipeout
 */
/* package */class DwgWipeoutReader extends DwgImageBaseReader<AcWipeout> {

    /* package */ static final String AC_CLASS = "AcDbWipeout";

    @Override
    protected @NotNull AcWipeout create(@NotNull final DwgReader reader) {
        return new AcWipeout(reader.getDrawing());
    }

    @Override
    public @NotNull String getDxfObjectType() {
        return "WIPEOUT";
    }

    @Override
    public @NotNull String getAcClass() {
        return AC_CLASS;
    }
}
