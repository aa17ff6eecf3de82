/*
 * Bit reader variant whose colour handling differs from DwgBitReaderR2000. readColor always takes
 * the true-colour form, and entity colours use a flag word that selects which extra fields follow.
 * openAt returns this same variant, so slices keep the behaviour.
 */
package de.torrino.ac.io.dwg;

import java.io.EOFException;
import java.io.IOException;

import de.torrino.ac.database.Colour;

class DwgBitReaderExtended extends DwgBitReaderR2000
{

    public DwgBitReaderExtended(ByteSource source, int bitOff) throws IOException {
        super(source, bitOff);
    }

    protected DwgBitReaderExtended(BitStream source)
    {
        super(source);
    }

    @Override
    public Colour readColor(DwgBitReader text) throws IOException {
        return super.readTrueColor(text);
    }

    @Override
    public Colour readEntityColor()
    {
        short flags = this.readBitShort();

        if (flags == 0) // BYBLOCK
        {
            return Colour.byBlock;
        }

        // The low 9 bits are the colour index. For example, flags 0x8105 gives index 0x105, which
        // is 261.
        short index = (short) (flags & 0x01ff);
        String name = null;
        int col = Integer.MIN_VALUE;

        // Bit 0x4000 wins over 0x8000: with both set, no colour long is read and the name is
        // empty.
        if ((flags & 0x4000) != 0) {
            name = "";
        } else if ((flags & 0x8000) != 0) {
            col = this.readBitLong();
        }

        int ownerHandle;
        // Bit 0x2000 adds a long read after the colour value. Without it, the default 16777216
        // (0x1000000) is passed.
        if ((flags & 0x2000) != 0)
        {
            ownerHandle = this.readBitLong();
        }
        else
        {
            ownerHandle = 16777216;
        }

        return Colour.create(index, col, ownerHandle, name);
    }

    @Override
    public DwgBitReader openAt(BitPosition position, long length) throws EOFException
    {
        return new DwgBitReaderExtended(stream.slice(position.getRawBits(), length));
    }
      
}
