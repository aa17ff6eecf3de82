/*
 * Provides a reader for XY translation grips. The grip base class does all the reading, and this
 * class supplies the factory and type identifiers.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBlockXYGrip;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

/**
 * Reader for translation grip blocks {@link AcBlockXYGrip}
 */
class DwgBlockXYGripReader extends DwgBlockGripReader<AcBlockXYGrip> {

    /**
     * Creates an empty grip in the reader's drawing.
     */
    @Override
    @NotNull
    protected AcBlockXYGrip create(@NotNull final DwgReader reader) {
        return new AcBlockXYGrip(reader.getDrawing());
    }

    @Override
    @NotNull
    public String getAcClass() {
        return "AcDbBlockXYGrip";
    }

    @Override
    @NotNull
    public String getDxfObjectType() {
        return "BLOCKXYGRIP";
    }

    @Override
    @NotNull
    public Class<AcBlockXYGrip> getDecaffClass() {
        return AcBlockXYGrip.class;
    }
}
