/*
 * Decodes binary DXF groups for a DxfStreamReader, reading after the binary header that the parent
 * has already consumed. The constructor peeks at the first two bytes to choose between one-byte
 * and two-byte group codes, then rewinds. Each readGroupCode call reads a code, looks up its type
 * through GroupValue and loads the raw value into data. The typed read methods check that type
 * code and build the value from those bytes in little-endian order, so each applies to the group
 * read most recently.
 */
package unnamed;

import de.torrino.autocad.AppException;
import de.torrino.ac.fonts.FontFormat;
import de.torrino.ac.fonts.FontFormatType;
import de.torrino.util.debug.Debug;

import java.io.IOException;

class BinaryValueReader extends TypedValueReader
{

    /**
     * Holds the current value, of which only the first dataLength bytes count; it starts at 256
     * bytes, doubles for long zero-terminated strings and never shrinks.
     */
    private byte[] data = new byte[256];
    private final byte[] shortBuf = new byte[2];
    private int dataLength;
    /**
     * False means one-byte codes, with 0xFF escaping a two-byte code.
     */
    private boolean shortGroups = false;

    final DxfStreamReader parent;

    BinaryValueReader(DxfStreamReader parent) throws AppException
    {
        this.parent = parent;

        // detect small group codes
        parent.markPosition(2);
        // The first group must have code 0. The bytes 00 00 mean two-byte codes, while 00 followed
        // by a non-zero byte means a one-byte code 0 whose value follows. Any other first byte is
        // a read error.
        try
        {
            // read group code (small format)
            byte first = parent.readByte();
            byte second = parent.readByte();
            if (first == 0)
            {
                // short group codes
                shortGroups = second == 0;
            }
            else
            {
                throw DxfStreamReader.createReadError(parent.lineCount);
            }

            // Rewinds to the mark so readGroupCode sees the first code again; an IOException
            // during the peek is swallowed and skips this rewind.
            parent.resetPosition();
            Debug.message("shortGroups=%0", shortGroups);
        }
        catch (IOException e)
        {
            // ignored
        }
    }

    /**
     * Reads the next group code and preloads its value
     * @return the next group code
     * @throws AppException on end of file or unknown groups
     * @throws java.io.IOException if stream operations fail
     */
    @Override
    short readGroupCode() throws AppException, IOException
    {
        // Counts two per group, as TextValueReader does, so createReadError gets the same kind of
        // count in both formats.
        parent.lineCount++;
        if (shortGroups)
        {
            // Low byte first: 0A 00 gives 10.
            parent.readBytes(shortBuf);
            // little-endian byte order
            groupCode = (short) ((toUnsignedShort(shortBuf[1])<<8) | toUnsignedShort(shortBuf[0]) );
        }
        else
        {
            byte first = parent.readByte();
            // 0xFF, read as -1, escapes a two-byte little-endian code, so FF E8 03 gives 0x03E8 =
            // 1000; any other byte is the code itself.
            if (first == -1)
            {
                // large group codes
                // 16 bit values, only shorts
                parent.readBytes(shortBuf);

                // little-endian byte order
                groupCode = (short) ((toUnsignedShort(shortBuf[1])<<8) | toUnsignedShort(shortBuf[0]));
            }
            else
            {
                groupCode = toUnsignedShort(first);
            }
        }
        parent.lineCount++;

        // A positive size means that many fixed bytes, a negative one an unknown code, and zero a
        // variable-length value laid out by its type code.
        GroupType type = GroupValue.typeOf(groupCode);
        dataLength = type.getSize();
        if (dataLength > 0)
        {
            parent.readBytes(data, 0, dataLength);
        }
        else if (dataLength != 0)
        {
            // unknown group
            throw new AppException("err!UnexpectedGroup", groupCode);
        }
        else
        {
            switch (type.getTypeCode())
            {
                // The 0 terminator is consumed but not stored; a full array is copied into one
                // twice as large, 256 to 512 and so on.
                case -1:
                case 1:
                case 2:
                    // zero-terminated value
                    int index = 0;
                    byte b;
                    while ((b = parent.readByte()) != 0)
                    {
                        if (index == data.length)
                        {
                            // realloc
                            byte[] mem = new byte[2*data.length];
                            System.arraycopy(data, 0, mem, 0, data.length);
                            this.data =  mem;
                        }
                        data[index++] = b;
                    }
                    dataLength = index;
                    break;
                // One length byte, 0..255, is followed by that many bytes; they always fit because
                // data never holds fewer than 256.
                case 5:
                    // read byte count
                    dataLength = toUnsignedInt(parent.readByte());
                    parent.readBytes(data, 0, dataLength);
                    break;
                default:
                    throw new AppException("err!InvalidGroup", groupCode);
            }
        }
        Debug.trace(groupCode);

        return groupCode;
    }


    @Override
    String readString(FontFormat fontFormat) throws AppException
    {
        // Unlike TextValueReader, no textMode transform is applied.
        switch(GroupValue.typeOf(groupCode).getTypeCode())
        {
            case -1:
            case 1:
            case 2:
                return FontFormatType.decode(data, 0, dataLength, fontFormat);
            default:
                throw DxfStreamReader.createReadError(parent.lineCount);
        }
    }

    private long toUnsignedLong(byte b)
    {
        return b & 0xffL;
    }

    private int toUnsignedInt(byte b)
    {
        return b & 0xff;
    }

    private short toUnsignedShort(byte b)
    {
        return (short)(b & 0xff);
    }

    @Override
    double readDouble() throws AppException
    {
        // Eight little-endian bytes form the IEEE 754 bits, so 00 00 00 00 00 00 F0 3F gives
        // 0x3FF0000000000000, which is 1.0; the unsigned masks keep sign extension out of the high
        // bits.
        if (GroupValue.typeOf(groupCode).getTypeCode() == 4)
        {
            long bits = toUnsignedLong(data[7]) << 56
                    | toUnsignedLong(data[6]) << 48
                    | toUnsignedLong(data[5]) << 40
                    | toUnsignedLong(data[4]) << 32
                    | toUnsignedLong(data[3]) << 24
                    | toUnsignedLong(data[2]) << 16
                    | toUnsignedLong(data[1]) << 8
                    | toUnsignedLong(data[0]);
            return Double.longBitsToDouble(bits);
        }
        else
        {
            throw DxfStreamReader.createReadError(parent.lineCount);
        }
    }

    @Override
    short readShort() throws AppException
    {
        // Accepts type code 9 only, while readShortChecked takes only 3; the text reader's
        // readShort also accepts 8.
        switch (GroupValue.typeOf(groupCode).getTypeCode())
        {
            case 9:
                return (short) (toUnsignedShort(data[1]) << 8 | toUnsignedShort(data[0]));
            default:
                throw DxfStreamReader.createReadError(parent.lineCount);
        }
    }

    @Override
    short readShortChecked() throws AppException
    {
        switch (GroupValue.typeOf(groupCode).getTypeCode())
        {
            case 3:
                return (short) (toUnsignedShort(data[1]) << 8 | toUnsignedShort(data[0]));
            default:
                throw DxfStreamReader.createReadError(parent.lineCount);
        }
    }


    /**
     * Copies the current value for any type code, so a later group that reuses data leaves the
     * result unchanged.
     */
    @Override
    byte[] readBytes()
    {
        byte[] bytes = new byte[dataLength];
        System.arraycopy(data, 0, bytes, 0, dataLength);
        return bytes;
    }

    @Override
    int readInt() throws AppException
    {
        // Four little-endian bytes: 01 00 00 80 gives 0x80000001, a negative int.
        if (GroupValue.typeOf(groupCode).getTypeCode() == 6)
        {
            return (toUnsignedInt(data[3]) << 24
                    | toUnsignedInt(data[2]) << 16
                    | toUnsignedInt(data[1]) << 8
                    | toUnsignedInt(data[0]));
        }
        else
        {
            throw DxfStreamReader.createReadError(parent.lineCount);
        }
    }

    @Override
    long readLong() throws AppException
    {
        if (GroupValue.typeOf(groupCode).getTypeCode() == 7)
        {
            return toUnsignedLong(data[7]) << 56
                    | toUnsignedLong(data[6]) << 48
                    | toUnsignedLong(data[5]) << 40
                    | toUnsignedLong(data[4]) << 32
                    | toUnsignedLong(data[3]) << 24
                    | toUnsignedLong(data[2]) << 16
                    | toUnsignedLong(data[1]) << 8
                    | toUnsignedLong(data[0]);
        }
        else
        {
            throw DxfStreamReader.createReadError(parent.lineCount);
        }
    }


    @Override
    boolean readBoolean() throws AppException
    {
        // Type code 8 is one byte, and any non-zero value is true.
        switch (GroupValue.typeOf(groupCode).getTypeCode())
        {
            case 8:
                return data[0] != 0;
            default:
                throw DxfStreamReader.createReadError(parent.lineCount);
        }
    }
}
