package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcVertex;
import de.torrino.ac.db.AcVertex3D;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * Reader base class for 3D vertex entities.
 *
 * @param <T> the actual vertex type
 */
abstract class DwgBasicVertex3DReader<T extends AcVertex3D<T>> extends DwgEntityReader<T> {
  @Override
  public void readEntityData(@NotNull final DwgReader reader, @NotNull final ObjectReadInfo info, @NotNull final T d) throws IOException {
    // Flags are set through the reader rather than directly on the vertex.
    reader.setTypeFlags(d, AcVertex.TypeFlags.fromInternal(reader.readRawChar()));
    // The flags byte precedes the position, so the order of these two reads matters.
    d.setPosition(reader.readBitPoint3D());
  }
}
