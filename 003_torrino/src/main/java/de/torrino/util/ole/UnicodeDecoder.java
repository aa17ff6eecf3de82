package de.torrino.util.ole;

import de.torrino.annotation.NotNull;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class UnicodeDecoder implements StringDecoder
{
    public static final int CP_WIN_UNICODE = 1152;

    public static final UnicodeDecoder INSTANCE = new UnicodeDecoder();

    @Override
    @NotNull
    public String fromBytes(@NotNull final byte[] bytes)
    {
        // An odd trailing byte is ignored. For example, 5 bytes give 2 chars.
        final int len = bytes.length / 2;

        if (len == 0)
        {
            return "";
        }

        // the string value
        final StringBuilder sb = new StringBuilder(len);

        // read a sequence of little-endian two-byte chars
        final ByteBuffer tfin = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);

        // put the value characters to the string, stopping at a zero char
        for (int i = 0; i < len; i++)
        {
            // In little-endian order, bytes 0x41 0x00 give 'A'.
            final char c8 = tfin.getChar();

            // Anything after the first zero char is dropped.
            if (c8 == 0)
            {
                break;
            }

            sb.append(c8);
        }

        return sb.toString();
    }

    @Override
    public boolean isUnicode()
    {
        return true;
    }
}
