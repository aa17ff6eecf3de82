/*
 * Reads an ID buffer object. One raw char is skipped, then a count and that many handles are read.
 * Each handle is added to the buffer through object::add once it is resolved, with the buffer's
 * own handle as pivot.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcIdBuffer;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * Specialized reader for ID buffer objects
 */
class DwgIdBufferReader extends DwgObjectReader<AcIdBuffer> {
    static final String AC_CLASS = "";

    @Override
    @NotNull
    protected AcIdBuffer create(@NotNull DwgReader dwgReader) {
        return new AcIdBuffer(dwgReader.getDrawing());
    }

    @Override
    protected void readInternalData(
        @NotNull DwgReader dwgReader,
        @NotNull AcIdBuffer object
    ) throws IOException {
        final long pivotHandle = object.getHandle().getValue();
        // The char value is not used; reading it keeps the count that follows aligned.
        dwgReader.readRawChar();
        final int numberOfHandles = dwgReader.readBitLong();

        for (int i = 0; i < numberOfHandles; i++) {
            dwgReader.readHandleAndAddResolver(pivotHandle, object::add);
        }
    }

    @NotNull
    @Override
    public String getDxfObjectType() {
        return "IDBUFFER";
    }

    @Override
    @NotNull
    public String getAcClass() {
        return AC_CLASS;
    }
}
