/*
 * Reads text values as raw 16-bit character strings instead of decoded byte strings, and keeps
 * that choice for slices from openAt.
 */
package de.torrino.ac.io.dwg;

import java.io.EOFException;
import java.io.IOException;

class DwgBitReaderUnicode extends DwgBitReaderExtended
{

    DwgBitReaderUnicode(ByteSource source, int bitOff) throws IOException {
        super(source, bitOff);
    }

    protected DwgBitReaderUnicode(BitStream source)
    {
        super(source);
    }

    @Override
    public String readTextValue()
    {
        // readStringRaw reads a count, then one raw short per character.
        return readStringRaw();
    }

    @Override
    public DwgBitReader openAt(BitPosition position, long length) throws EOFException
    {
        return new DwgBitReaderUnicode(stream.slice(position.getRawBits(), length));
    }

}
