/*
 * Decodes the wipeout settings object. create makes an AcWipeoutVariables for the reader's
 * drawing. readInternalData then reads its two fields in stream order: a class version as a bit
 * long, followed by the frame display mode as a bit short.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcWipeoutVariables;
import de.torrino.ac.db.FrameDisplay;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * DWG reader for {@link AcWipeoutVariables}.
 *
 * @see AcWipeoutVariables
 */
/* package */class DwgWipeoutVariablesReader extends DwgObjectReader<AcWipeoutVariables> {

    /* package */static final String AC_CLASS = "AcDbWipeoutVariables";

    @Override
    protected @NotNull AcWipeoutVariables create(@NotNull final DwgReader reader) {
        return new AcWipeoutVariables(reader.getDrawing());
    }

    @Override
    protected void readInternalData(
            @NotNull final DwgReader reader,
            @NotNull final AcWipeoutVariables object)
            throws IOException {
        // Both values are bit-packed and read one after the other, so swapping these two reads
        // would assign each value to the wrong field.
        object.setClassVersion(reader.readBitLong());
        // DisplayAndPlot is handed to fromInternal along with the stored short.
        object.setFrameDisplay(FrameDisplay.fromInternal(reader.readBitShort(), FrameDisplay.DisplayAndPlot));
    }

    @Override
    public @NotNull String getDxfObjectType() {
        return "WIPEOUTVARIABLES";
    }

    @Override
    public @NotNull String getAcClass() {
        return AC_CLASS;
    }
}
