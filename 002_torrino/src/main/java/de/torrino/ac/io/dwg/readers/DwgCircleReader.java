/*
 * Binds the shared circle reading to AcCircle by creating the entity on the reader's drawing, and
 * names it CIRCLE, AcDbCircle and a fixed DWG type code; all field reading is inherited from
 * DwgCircleBaseReader.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcCircle;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * Class for reading CIRCLE objects, derived from {@link DwgCircleBaseReader}
 */
class DwgCircleReader extends DwgCircleBaseReader<AcCircle> {

    /**
     * Fixed DWG type code returned by getDwgObjectType, which lets this reader be matched to its
     * object kind by number as well as by name.
     */
    public static final int DWG_OBJECT_TYPE = 0x12;

    @Override
    public @NotNull AcCircle create(@NotNull DwgReader reader) {
        return new AcCircle(reader.getDrawing());
    }

    @Override
    public @NotNull String getDxfObjectType() {
        return "CIRCLE";
    }

    @Override
    public @Nullable Integer getDwgObjectType() {
        return DWG_OBJECT_TYPE;
    }

    @Override
    public @NotNull String getAcClass() {
        return "AcDbCircle";
    }

    @Override
    public @NotNull Class<AcCircle> getDecaffClass() {
        return AcCircle.class;
    }
}
