/*
 * Lets the reader framework create AcWipeout objects and name their DXF type and class. Reading
 * the object data is left to DwgImageBaseReader, since this class overrides no read method.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcWipeout;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

class DwgWipeoutReader extends DwgImageBaseReader<AcWipeout> {
    @Override
    @NotNull
    public AcWipeout create(@NotNull DwgReader reader) {
        return new AcWipeout(reader.getDrawing());
    }

    @Override
    @NotNull
    public String getDxfObjectType() {
        return "WIPEOUT";
    }

    @Override
    @Nullable
    public Integer getDwgObjectType() {
        // Null is returned because this reader declares no fixed DWG object type number.
        return null;
    }

    @Override
    @NotNull
    public String getAcClass() {
        return "AcDbWipeout";
    }

    @Override
    @NotNull
    public Class<AcWipeout> getDecaffClass() {
        return AcWipeout.class;
    }
}
