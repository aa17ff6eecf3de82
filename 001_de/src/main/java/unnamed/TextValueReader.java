/*
 * Decodes text DXF, where each group is a line with a decimal group code followed by a line with
 * its value. readGroupCode parses the code from the parent's bytes and keeps the raw value line in
 * valueBytes. The typed read methods then check the group's type code and parse that line. When a
 * number will not parse, the parse helpers try other readers on the same group; if one succeeds it
 * becomes the parent's reader, so later groups go through it.
 */
package unnamed;

import de.torrino.autocad.AppException;
import de.torrino.ac.fonts.FontFormat;
import de.torrino.ac.fonts.FontFormatType;
import de.torrino.util.debug.Debug;

import java.io.IOException;

class TextValueReader extends TypedValueReader
{
    /**
     * The current value line without its terminator; each readGroupCode replaces it, and it is
     * handed, with groupCode, to any fallback reader.
     */
    protected  byte[] valueBytes;

    final DxfStreamReader source;

    TextValueReader(DxfStreamReader parent)
    {
        this.source = parent;
    }

    /**
     * Spaces and tabs are skipped, digits are accumulated, and anything after them up to the line
     * end is ignored, so '  10 x' gives 10. A sign or other non-digit first byte throws the
     * unchecked NumberFormatException, as does a value above 32767.
     */
    protected short parseGroupCode() throws  AppException, IOException
    {
        int value = 0;
        // read group code
        byte b = 0;
        // skip white space
        while ( (b = source.readByte()) == ' ' || b == '\t') {}
        // read digits
        if (b >= '0' && b <= '9')
        {
            do
            {
                value = value * 10 + b - '0';
            }
            while ((b = source.readByte()) >= '0'
                    && b <= '9');

            // skip line end
            while (b != '\n' && b != '\r')
            {
                b = source.readByte();
            }
            // unread the next byte unless it completes a CR/LF pair
            if (b + source.readByte() != 23)
            {
                // Uses the same sum test as readLine, 13 + 10 = 23. Stepping back works because
                // readByte just returned a buffered byte, leaving bufferPos at least 1.
                source.bufferPos--;
            }
        }
        else if (b == -1)
        {
            throw new AppException("err!EOF");
        }
        else
        {
            throw new NumberFormatException(Character.toString((char) b));
        }

        if (value > Short.MAX_VALUE)
        {
            throw new NumberFormatException(Integer.toString(value));
        }
        return (short) value;
    }

    /**
     * Reads the next group code and preloads its value
     * @return the next group code
     * @throws AppException on end of file or format errors
     * @throws IOException if stream operations fail
     */
    @Override
    short readGroupCode() throws AppException, IOException
    {
        // lineCount rises once for the code line and once for the value line.
        source.lineCount++;
        this.groupCode = parseGroupCode();
        source.lineCount++;

        // The value line is read now, so the typed reads only parse valueBytes.
        valueBytes = source.readLine();
        return this.groupCode;
    }

    @Override
    String readString(FontFormat fontFormat) throws AppException
    {
        // Type codes -1 and 1 pass through the parent's textMode after decoding, type 2 is
        // returned as decoded, and any other type is a read error.
        switch(GroupValue.typeOf(groupCode).getTypeCode())
        {
            case -1:
            case 1:
                return source.textMode.transform(FontFormatType.decode(valueBytes, fontFormat));
            case 2:
                return FontFormatType.decode(valueBytes, fontFormat);
            default:
                throw DxfStreamReader.createReadError(source.lineCount);
        }
    }

    /**
     * Maps each byte to the char with the same unsigned value, so byte -23 becomes char 233; no
     * charset is involved.
     */
    protected String toAsciiString()
    {
        StringBuilder builder = new StringBuilder(valueBytes.length);
        for (byte b : valueBytes)
        {
            builder.append((char)(b < 0 ? b + 256 : b));
        }
        return builder.toString();
    }

    @Override
    double readDouble() throws AppException
    {
        if (GroupValue.typeOf(groupCode).getTypeCode() != 4)
        {
            throw DxfStreamReader.createReadError(source.lineCount);
        }

        String b = toAsciiString().trim();
        return parseDouble(b);
    }


    /**
     * Double.parseDouble is tried first, then the fallbacks in order. The 1.#INF and -1.#INF
     * prefixes give the infinities, and a doubled minus is dropped once, so --2.5 gives -2.5. A
     * comma tries a CommaDecimalReader, and last comes a LenientValueReader unless this is one;
     * otherwise the result is a read error.
     */
    protected double parseDouble(String b) throws AppException
    {
        try
        {
            return Double.parseDouble(b);
        }
        catch (NumberFormatException fmtExp)
        {
            if (b.startsWith("1.#INF"))
            {
                return Double.POSITIVE_INFINITY;
            }
            else if (b.startsWith("-1.#INF"))
            {
                return Double.NEGATIVE_INFINITY;
            }
            else if (b.startsWith("--"))
            {
                try
                {
                    return Double.parseDouble(b.substring(1));
                }
                catch (NumberFormatException e1)
                {
                    throw DxfStreamReader.createReadError(source.lineCount);
                }
            }
            // A trial reader gets this group's code and bytes. If it parses, it becomes
            // source.reader, so later values go straight to it; if it fails, source.reader is left
            // alone and the next step runs.
            if (b.contains(","))
            {
                try
                {
                    CommaDecimalReader strategy = new CommaDecimalReader(source);
                    strategy.groupCode = groupCode;
                    strategy.valueBytes = valueBytes;
                    double x = strategy.readDouble();

                    Debug.warn("Switching to alternative double format! Reason: %0", b);
                    source.reader = strategy;
                    return x;
                }
                catch (AppException e)
                {
                    // hey, it wasn't that..
                }
            }
            if (!(this instanceof LenientValueReader))
            {
                try
                {
                    LenientValueReader strategy = new LenientValueReader(source);
                    strategy.groupCode = groupCode;
                    strategy.valueBytes = valueBytes;
                    double x = strategy.readDouble();

                    Debug.warn("Switching to more generous reader! Reason: %0", b);
                    source.reader = strategy;
                    return x;
                }
                catch (AppException e)
                {
                    // hey, it wasn't that..
                }
            }
            throw DxfStreamReader.createReadError(source.lineCount);
        }
    }


    /**
     * Accepts type codes 8 and 9, while readShortChecked accepts 3 and 8; both parse the trimmed
     * line with parseShort.
     */
    @Override
    short readShort() throws AppException
    {
        String b;
        switch (GroupValue.typeOf(groupCode).getTypeCode())
        {
            case 8:
            case 9:
                b = toAsciiString().trim();
                break;
            default:
                throw DxfStreamReader.createReadError(source.lineCount);
        }
        return parseShort(b);
    }

    @Override
    short readShortChecked() throws AppException
    {
        String b;
        switch (GroupValue.typeOf(groupCode).getTypeCode())
        {
            case 3:
            case 8:
                b = toAsciiString().trim();
                break;
            default:
            throw DxfStreamReader.createReadError(source.lineCount);
        }
        return parseShort(b);
    }

    /**
     * Integers that overflow a short but lie in -32768..65535 are narrowed, so 65535 gives -1 and
     * 40000 gives -25536. Text that Integer.parseInt rejects tries a LenientValueReader through
     * readShortChecked before the read error.
     */
    protected short parseShort(String b) throws AppException
    {
        try
        {
            return Short.parseShort(b);
        }
        catch (NumberFormatException fmtExp)
        {
            try
            {
                int i = Integer.parseInt(b);
                if (i >= Short.MIN_VALUE && i < 0x10000)
                {
                    return (short) i;
                }
            }
            catch (NumberFormatException fmtExp2)
            {
                if (!(this instanceof LenientValueReader))
                {
                    try
                    {
                        LenientValueReader strategy = new LenientValueReader(source);
                        strategy.groupCode = groupCode;
                        strategy.valueBytes = valueBytes;
                        short x = strategy.readShortChecked();

                        Debug.warn("Switching to more generous reader! Reason: %0", b);
                        source.reader = strategy;
                        return x;
                    }
                    catch (AppException e)
                    {
                        // hey, it wasn't that..
                    }
                }
                throw DxfStreamReader.createReadError(source.lineCount);
            }

            return 0;
        }
    }


    /**
     * Type code 5 is hex text with two characters per byte, so 0AFF gives 0x0A and (byte) 0xFF,
     * that is -1. An odd last character is dropped by the halved length, and a non-hex pair is a
     * read error.
     */
    @Override
    byte[] readBytes() throws AppException
    {
        switch (GroupValue.typeOf(groupCode).getTypeCode())
        {
            case 5:
                // hex-string: 2 characters per byte
                byte[] bytes = new byte[valueBytes.length / 2];

                String hexStr = toAsciiString();
                for (int i = 0; i < bytes.length; i++)
                {
                    try
                    {
                        bytes[i] = (byte) Short.parseShort(hexStr.substring(2*i, 2*i+2), 16);
                    }
                    catch (NumberFormatException e)
                    {
                        throw DxfStreamReader.createReadError(source.lineCount);
                    }
                }
                return bytes;
            default:
                throw DxfStreamReader.createReadError(source.lineCount);
        }

    }

    @Override
    int readInt() throws AppException
    {
        if (GroupValue.typeOf(groupCode).getTypeCode() != 6)
        {
            throw DxfStreamReader.createReadError(source.lineCount);
        }

        String b = toAsciiString().trim();
        return parseInt(b);
    }

    /**
     * Only Integer.parseInt and then a LenientValueReader trial are tried; unlike parseShort and
     * parseLong, out-of-range values are not narrowed or wrapped.
     */
    protected int parseInt(String b) throws AppException
    {
        try
        {
            return Integer.parseInt(b);
        }
        catch (NumberFormatException fmtExp)
        {
            if (!(this instanceof LenientValueReader))
            {
                try
                {
                    LenientValueReader strategy = new LenientValueReader(source);
                    strategy.groupCode = groupCode;
                    strategy.valueBytes = valueBytes;
                    int x = strategy.readInt();

                    Debug.warn("Switching to more generous reader! Reason: %0", b);
                    source.reader = strategy;
                    return x;
                }
                catch (AppException e)
                {
                    // hey, it wasn't that..
                }
            }
            throw DxfStreamReader.createReadError(source.lineCount);
        }
    }

    @Override
    long readLong() throws AppException
    {
        if (GroupValue.typeOf(groupCode).getTypeCode() != 7)
        {
            throw DxfStreamReader.createReadError(source.lineCount);
        }

        String b = toAsciiString().trim();
        return parseLong(b);
    }

    /**
     * If Long.parseLong fails, up to 20 plain digits are summed with wraparound, giving the bits
     * of an unsigned 64-bit value: 18446744073709551615 gives -1 and 9223372036854775808 gives
     * Long.MIN_VALUE. A non-digit, such as a point, raises a read error that first tries a
     * LenientValueReader; longer text fails without that trial.
     */
    protected long parseLong(String b) throws AppException
    {
        try
        {
            return Long.parseLong(b);
        }
        catch (NumberFormatException fmtExp)
        {
            try
            {
                int length = b.length();
                if (length <= 20)
                {
                    long s = 0;
                    for (int i = 0; i < length; i++)
                    {
                        char c = b.charAt(i);
                        if ('0' <= c && c <= '9')
                        {
                            s *= 10;
                            s += c - '0';
                        }
                        else
                        {
                            throw DxfStreamReader.createReadError(source.lineCount);
                        }
                    }
                    return s;
                }
            }
            catch (AppException e)
            {
                if (!(this instanceof LenientValueReader))
                {
                    try
                    {
                        LenientValueReader strategy = new LenientValueReader(source);
                        strategy.groupCode = groupCode;
                        strategy.valueBytes = valueBytes;
                        long x = strategy.readLong();

                        Debug.warn("Switching to more generous reader! Reason: %0", b);
                        source.reader = strategy;
                        return x;
                    }
                    catch (AppException e2)
                    {
                        // hey, it wasn't that..
                    }
                }

                throw e;
            }
            throw DxfStreamReader.createReadError(source.lineCount);
        }
    }

    /**
     * Goes through readShortChecked, so only type codes 3 and 8 are accepted, and any non-zero
     * number is true.
     */
    @Override
    boolean readBoolean() throws AppException
    {
        return readShortChecked() != 0;
    }

}
