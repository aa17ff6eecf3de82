/*
 * Creates AcXLine objects and supplies their DXF name, class name and fixed DWG type number.
 * Reading the line data is left to DwgInfiniteLineBaseReader.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcXLine;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

class DwgXLineReader extends DwgInfiniteLineBaseReader<AcXLine> {
    /**
     * DWG object type number returned by getDwgObjectType.
     */
    public static final int DWG_OBJECT_TYPE = 41;

    @Override
    @NotNull
    public AcXLine create(@NotNull DwgReader reader) {
        return new AcXLine(reader.getDrawing());
    }

    @Override
    @NotNull
    public String getDxfObjectType() {
        return "XLINE";
    }

    @Override
    @Nullable
    public Integer getDwgObjectType() {
        return DWG_OBJECT_TYPE;
    }

    @Override
    @NotNull
    public String getAcClass() {
        return "AcDbXline";
    }

    @Override
    @NotNull
    public Class<AcXLine> getDecaffClass() {
        return AcXLine.class;
    }
}
