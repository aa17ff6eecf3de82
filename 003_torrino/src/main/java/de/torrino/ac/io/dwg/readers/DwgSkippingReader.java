/*
 * Base for readers of object types that are not decoded. Reading only reports the skip, either as
 * an unknown-entity warning on the drawing or as a debug message, and consumes no data from the
 * stream.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.util.debug.Debug;

import java.io.IOException;

abstract class DwgSkippingReader implements DwgFileObjectReader {

    /**
     * This chooses between a drawing warning and a debug message. It is fixed at construction.
     */
    private final boolean logUnsupportedEntity;

    protected DwgSkippingReader(final boolean logUnsupportedEntity) {
        this.logUnsupportedEntity = logUnsupportedEntity;
    }

    @Override
    public void read(@NotNull final DwgReader reader, @NotNull final ObjectInfo objectInfo) throws IOException {
        // Only the message differs between the branches. Neither branch reads anything from the
        // reader.
        if (logUnsupportedEntity) {
            reader.getDrawing().warnUnknownEntity(getDxfObjectType());
        } else {
            Debug.message("Skipping %0 ...", getDxfObjectType());
        }
    }

    /**
     * Every skipping reader reports the highest read priority.
     */
    @Override
    @NotNull
    public ObjectReadPriority getPriority() {
        return ObjectReadPriority.Highest;
    }
}
