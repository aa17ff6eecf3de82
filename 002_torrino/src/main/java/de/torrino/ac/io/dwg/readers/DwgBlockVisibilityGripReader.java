/*
 * Provides a visibility grip reader. Reading is done entirely by the grip base class, and this
 * class supplies the factory and type identifiers.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBlockVisibilityGrip;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

/**
 * Reader for visibility grips of parameterized blocks {@link AcBlockVisibilityGrip}
 */
class DwgBlockVisibilityGripReader extends DwgBlockGripReader<AcBlockVisibilityGrip> {

    /**
     * Creates an empty grip in the reader's drawing.
     */
    @Override
    @NotNull
    protected AcBlockVisibilityGrip create(@NotNull final DwgReader reader) {
        return new AcBlockVisibilityGrip(reader.getDrawing());
    }

    @Override
    @NotNull
    public String getAcClass() {
        return "AcDbBlockVisibilityGrip";
    }

    @Override
    @NotNull
    public String getDxfObjectType() {
        return "BLOCKVISIBILITYGRIP";
    }

    /**
     * Gives the object class this reader produces.
     */
    @Override
    @NotNull
    public Class<AcBlockVisibilityGrip> getDecaffClass() {
        return AcBlockVisibilityGrip.class;
    }
}
