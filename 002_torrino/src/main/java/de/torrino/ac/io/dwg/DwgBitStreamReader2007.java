package de.torrino.ac.io.dwg;

import de.torrino.ac.io.dwg.base.DwgFilePosition;
import de.torrino.ac.io.dwg.base.PositionableBitStream;
import de.torrino.ac.io.dwg.base.PositionableInputStream;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * Bit stream reader for DWG file version 2007.
 */
class DwgBitStreamReader2007 extends DwgBitStreamReader2004 {

    /**
     * Creates a new stream from the reader.
     *
     * @param inputStream the input stream
     * @param skip the number of bytes before the stream start
     * @throws IOException on I/O error during reading from {@code inputStream}
     */
    public DwgBitStreamReader2007(@NotNull PositionableInputStream inputStream, int skip) throws IOException {
        super(inputStream, skip);
    }

    /**
     * Used by getPartialReader to wrap a sub-stream.
     */
    protected DwgBitStreamReader2007(@NotNull PositionableBitStream bitStream) {
        super(bitStream);
    }

    @Override
    public @NotNull String readVariableText() throws IOException {
        // From this version on, variable text is stored as Unicode text.
        return readUnicodeText();
    }

    @Override
    public @NotNull DwgBitStreamReader getPartialReader(@NotNull DwgFilePosition startPosition, long bitLength) throws IOException {
        // Must create this class, not the parent's, or partial readers would read variable text in
        // the older form instead of as Unicode text.
        return new DwgBitStreamReader2007(bitStream.partial(startPosition.getBitPosition(), bitLength));
    }
}
