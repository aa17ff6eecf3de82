/*
 * Reads a 3D vertex: one raw byte of type flags, applied through the reader, followed by its
 * position as a bit-coded 3D point.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcVertex;
import de.torrino.ac.db.AcVertex3D;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * A DWG reader for vertices.
 */

abstract class DwgBasicVertex3DReader<T extends AcVertex3D<T>> extends DwgEntityReader<T> {

    @Override
    public void readEntityData(@NotNull DwgReader reader, @NotNull ObjectReadInfo info, @NotNull T vertex) throws IOException {
        // The flags are handed to the reader's setTypeFlags together with the vertex instead of
        // being set on the vertex directly.
        reader.setTypeFlags(vertex, AcVertex.TypeFlags.fromInternal(reader.readRawChar()));
        vertex.setPosition(reader.readBitPoint3D());
    }
}
