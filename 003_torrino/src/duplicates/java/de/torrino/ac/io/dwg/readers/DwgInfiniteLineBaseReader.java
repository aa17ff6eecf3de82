package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcInfiniteLineBase;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * Base class for reading Line objects from a DWG file
 *
 * @param <T> the object type
 */
abstract class DwgInfiniteLineBaseReader<T extends AcInfiniteLineBase<T>> extends DwgEntityReader<T> {
    /**
     * The direction is read as a 3D bit vector.
     */
    @Override
    protected void readInternalData(@NotNull DwgReader reader, @NotNull ObjectInfo objectInfo, @NotNull T line) throws IOException {
        // 10
        line.setPosition(reader.readBitPoint3D());

        // 11
        line.setDirection(reader.readBitVector3D());
    }
}
