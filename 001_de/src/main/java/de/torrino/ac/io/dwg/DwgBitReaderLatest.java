/*
 * Extends the Unicode reader with a compact short encoding. Each slice from openAt is again this
 * type.
 */
package de.torrino.ac.io.dwg;

import java.io.EOFException;
import java.io.IOException;

public class DwgBitReaderLatest extends DwgBitReaderUnicode
{

    public DwgBitReaderLatest(ByteSource source, int bitOff) throws IOException {
        super(source, bitOff);
    }

    protected DwgBitReaderLatest(BitStream source)
    {
        super(source);
    }

    @Override
    public short readModularShort()
    {
        // A 2-bit prefix picks the form: 0 gives one raw byte, 1 gives a byte plus 496 (so 4
        // becomes 500), and 2 or 3 read a full raw short.
        switch (stream.readBits(2))
        {
            case 0:
                return (short)readRawChar();

            case 1:
                return (short)(readRawChar() + 496);

            default:
                return readRawShort();
        }
    }

    @Override
    public DwgBitReader openAt(BitPosition position, long length) throws EOFException
    {
        return new DwgBitReaderLatest(stream.slice(position.getRawBits(), length));
    }
}
