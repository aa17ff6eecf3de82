package de.torrino.ac.io.dwg;

import de.torrino.ac.io.dwg.base.DwgFilePosition;
import de.torrino.ac.io.dwg.base.PositionableBitStream;
import de.torrino.ac.io.dwg.base.PositionableInputStream;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * Bit stream reader for DWG file version 2010 and newer.
 */
class DwgBitStreamReader2010 extends DwgBitStreamReader2007 {

    /**
     * Creates a new stream from the reader.
     *
     * @param inputStream the input stream
     * @param skip the number of bytes before the stream start
     * @throws IOException on I/O error during reading from {@code inputStream}
     */
    public DwgBitStreamReader2010(@NotNull PositionableInputStream inputStream, int skip) throws IOException {
        super(inputStream, skip);
    }

    protected DwgBitStreamReader2010(@NotNull PositionableBitStream bitStream) {
        super(bitStream);
    }

    /**
     * Overrides the parent's object type form; subclasses inherit this one.
     */
    @Override
    public short readObjectType() throws IOException {
        // A 2-bit prefix picks the form: 0 is one byte, 1 is one byte offset by 0x1f0, else a raw short.
        switch (readBits(2)) {
            case 0:
                return (short) readRawChar();
            // Example: prefix 1 and byte 0x10 give 0x1f0 + 0x10 = 0x200.
            case 1:
                return (short) (readRawChar() + 0x1f0);
            // Prefixes 2 and 3 both read a raw short.
            default:
                return readRawShort();
        }
    }

    @Override
    public @NotNull DwgBitStreamReader getPartialReader(@NotNull DwgFilePosition startPosition, long bitLength) throws IOException {
        // Creates this class so partial readers keep the 2010 object type form.
        return new DwgBitStreamReader2010(bitStream.partial(startPosition.getBitPosition(), bitLength));
    }
}
