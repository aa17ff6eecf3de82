/*
 * Provides a rotation grip reader. Reading is left entirely to the grip base class, and this class
 * supplies only the object factory and type identifiers.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBlockRotationGrip;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

/**
 * Reader for rotation grip blocks {@link AcBlockRotationGrip}
 */
class DwgBlockRotationGripReader extends DwgBlockGripReader<AcBlockRotationGrip> {

    /**
     * Creates an empty grip in the reader's drawing. The inherited grip reading fills it.
     */
    @Override
    @NotNull
    protected AcBlockRotationGrip create(@NotNull final DwgReader reader) {
        return new AcBlockRotationGrip(reader.getDrawing());
    }

    @Override
    @NotNull
    public String getDxfObjectType() {
        return "BLOCKROTATIONGRIP";
    }

    @Override
    @NotNull
    public String getAcClass() {
        return "AcDbBlockRotationGrip";
    }

    /**
     * Gives the object class this reader produces.
     */
    @Override
    @NotNull
    public Class<AcBlockRotationGrip> getDecaffClass() {
        return AcBlockRotationGrip.class;
    }
}
