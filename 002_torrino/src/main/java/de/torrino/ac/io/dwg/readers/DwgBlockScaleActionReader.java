/*
 * Reads a scale action of a dynamic block. After the base point action data, one connection is
 * read for each slot in the object's node connection list.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBlockScaleAction;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;
import java.util.ListIterator;

/**
 * Reader for {@link AcBlockScaleAction}
 */
class DwgBlockScaleActionReader extends DwgBlockActionWithBasePtReader<AcBlockScaleAction> {

    @Override
    protected void readObjectData(@NotNull final DwgReader reader, @NotNull final ObjectReadInfo readInfo, @NotNull final AcBlockScaleAction object) throws IOException {
        super.readObjectData(reader, readInfo, object);

        // Connections from H
        for (final ListIterator it = object.getNodeConnections().listIterator(); it.hasNext(); ) {
            // Each existing slot is overwritten in order. The number of connections read is the
            // list's current size, not a count taken from the stream.
            it.next();
            // For a list that starts with three slots, exactly three connections are read.
            it.set(readConnection(reader));
        }
    }

    /**
     * Creates an empty action in the reader's drawing. Its connection list size sets how many
     * connections are read.
     */
    @Override
    @NotNull
    protected AcBlockScaleAction create(@NotNull final DwgReader reader) {
        return new AcBlockScaleAction(reader.getDrawing());
    }

    @Override
    @NotNull
    public String getAcClass() {
        return "AcDbBlockScaleAction";
    }

    @Override
    @NotNull
    public String getDxfObjectType() {
        return "BLOCKSCALEACTION";
    }

    @Override
    @NotNull
    public Class<AcBlockScaleAction> getDecaffClass() {
        return AcBlockScaleAction.class;
    }
}
