/*
 * Reads the image-definition reactor object from a DWG stream. create makes a new
 * AcImageDefReactor bound to the reader's drawing, and readInternalData then fills in its only
 * stored value, the class version, from one bit long. The two getters give the DXF type name and
 * the class name that identify this reader.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcImageDefReactor;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * Deserialization for {@link AcImageDefReactor AcImageDefReactors}.
 */
class DwgImageDefReactorReader extends DwgObjectReader<AcImageDefReactor> {
    static final String AC_CLASS = "AcDbRasterImageDefReactor";

    @Override
    protected @NotNull AcImageDefReactor create(@NotNull DwgReader reader) {
        return new AcImageDefReactor(reader.getDrawing());
    }

    @Override
    protected void readInternalData(@NotNull DwgReader reader, @NotNull AcImageDefReactor imageDefReactor) throws IOException {
        imageDefReactor.setClassVersion(reader.readBitLong());
    }

    @Override
    public @NotNull String getDxfObjectType() {
        return "IMAGEDEF_REACTOR";
    }

    @Override
    public @NotNull String getAcClass() {
        return AC_CLASS;
    }
}
