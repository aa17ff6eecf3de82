/*
 * Reads a rotate action of a dynamic block. The base class reads the shared action data and base
 * point first. After that comes a single connection, which is stored as the rotate connection.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBlockRotateAction;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * Reader for {@link AcBlockRotateAction}
 */
public class DwgBlockRotateActionReader extends DwgBlockActionWithBasePtReader<AcBlockRotateAction> {

    @Override
    protected void readObjectData(@NotNull final DwgReader reader, @NotNull final ObjectReadInfo readInfo, @NotNull final AcBlockRotateAction object) throws IOException {
        // The stream is sequential, so the base class fields must be consumed before the
        // connection that follows them.
        super.readObjectData(reader, readInfo, object);

        // Connection from H
        object.setRotateActionConnection(readConnection(reader));
    }

    /**
     * The new action belongs to the reader's drawing and is filled in by readObjectData.
     */
    @Override
    @NotNull
    protected AcBlockRotateAction create(@NotNull final DwgReader reader) {
        return new AcBlockRotateAction(reader.getDrawing());
    }

    @Override
    @NotNull
    public String getAcClass() {
        return "AcDbBlockRotateAction";
    }

    @Override
    @NotNull
    public String getDxfObjectType() {
        return "BLOCKROTATEACTION";
    }

    @Override
    @NotNull
    public Class<AcBlockRotateAction> getDecaffClass() {
        return AcBlockRotateAction.class;
    }
}
