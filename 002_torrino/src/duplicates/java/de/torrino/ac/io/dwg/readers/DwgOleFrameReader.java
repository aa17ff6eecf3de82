/*
 * Handles OLEFRAME entities with DWG type number 43; DwgOleBaseReader reads the data, and this
 * class only supplies the type names and gets the new AcOleFrame from the reader's createOleFrame.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcOleFrame;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

class DwgOleFrameReader extends DwgOleBaseReader<AcOleFrame> {
    public static final int DWG_OBJECT_TYPE = 43;

    @Override
    public @NotNull AcOleFrame create(@NotNull DwgReader reader) {
        return reader.createOleFrame();
    }

    @Override
    public @NotNull String getDxfObjectType() {
        return "OLEFRAME";
    }

    @Override
    public @Nullable Integer getDwgObjectType() {
        return DWG_OBJECT_TYPE;
    }

    @Override
    public @NotNull String getAcClass() {
        return "AcDbOleFrame";
    }

    @Override
    public @NotNull Class<AcOleFrame> getDecaffClass() {
        return AcOleFrame.class;
    }
}
