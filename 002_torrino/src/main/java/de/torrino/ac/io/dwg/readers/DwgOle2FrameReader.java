/*
 * Handles OLE2FRAME entities with DWG type number 74; DwgOleBaseReader reads the data, and this
 * class only supplies the type names and gets the new AcOle2Frame from the reader's
 * createOle2Frame.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcOle2Frame;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

class DwgOle2FrameReader extends DwgOleBaseReader<AcOle2Frame> {
    public static final int DWG_OBJECT_TYPE = 74;

    @Override
    public @NotNull AcOle2Frame create(@NotNull DwgReader reader) {
        return reader.createOle2Frame();
    }

    @Override
    public @NotNull String getDxfObjectType() {
        return "OLE2FRAME";
    }

    @Override
    public @Nullable Integer getDwgObjectType() {
        return DWG_OBJECT_TYPE;
    }

    @Override
    public @NotNull String getAcClass() {
        return "AcDbOle2Frame";
    }

    @Override
    public @NotNull Class<AcOle2Frame> getDecaffClass() {
        return AcOle2Frame.class;
    }
}
