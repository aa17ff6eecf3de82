/*
 * Reads a placeholder object, which has no fields of its own. create makes an empty AcPlaceHolder
 * tied to the drawing, and readObjectData takes nothing further from the stream. The getters
 * supply its DXF name, class name and DWG type code 0x50.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcPlaceHolder;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

class DwgPlaceHolderReader extends DwgObjectReader<AcPlaceHolder> {

    public static final int DWG_OBJECT_TYPE = 0x50;

    @Override
    protected @NotNull AcPlaceHolder create(@NotNull DwgReader reader) {
        return new AcPlaceHolder(reader.getDrawing());
    }

    @Override
    protected void readObjectData(@NotNull DwgReader reader, @NotNull ObjectReadInfo info,
                                  @NotNull AcPlaceHolder data) throws IOException {
        // AcPlaceHolder has no data
    }

    @Override
    public @NotNull String getDxfObjectType() {
        return "ACDBPLACEHOLDER";
    }

    @Override
    public @Nullable Integer getDwgObjectType() {
        return DWG_OBJECT_TYPE;
    }

    @Override
    public @NotNull String getAcClass() {
        return "AcDbPlaceHolder";
    }

    @Override
    public @NotNull Class<AcPlaceHolder> getDecaffClass() {
        return AcPlaceHolder.class;
    }
}
