/*
 * Reads a wipeout variables object from a DWG stream. Its data is a bit long class version
 * followed by a bit short frame display mode.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcWipeoutVariables;
import de.torrino.ac.db.FrameDisplay;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

class DwgWipeoutVariablesReader extends DwgObjectReader<AcWipeoutVariables> {
    @Override
    @NotNull
    protected AcWipeoutVariables create(@NotNull DwgReader reader) {
        return new AcWipeoutVariables(reader.getDrawing());
    }

    @Override
    protected void readObjectData(@NotNull DwgReader reader, @NotNull ObjectReadInfo info, @NotNull AcWipeoutVariables object) throws IOException {
        object.setClassVersion(reader.readBitLong());
        // The bit short is converted with DisplayAndPlot passed as the fallback argument.
        object.setFrameDisplay(FrameDisplay.fromInternal(reader.readBitShort(), FrameDisplay.DisplayAndPlot));
    }

    @Override
    @NotNull
    public String getDxfObjectType() {
        return "WIPEOUTVARIABLES";
    }

    @Override
    @Nullable
    public Integer getDwgObjectType() {
        // Null is returned because this reader declares no fixed DWG object type number, unlike
        // readers such as DwgXLineReader.
        return null;
    }

    @Override
    @NotNull
    public String getAcClass() {
        return "AcDbWipeoutVariables";
    }

    @Override
    @NotNull
    public Class<AcWipeoutVariables> getDecaffClass() {
        return AcWipeoutVariables.class;
    }
}
