/*
 * Implements GroupReader over one fixed string: each getter parses the whole text as the requested
 * type. Every parse failure becomes the invalid-format exception from DedicatedDxfFileInputStream,
 * with a placeholder in place of line details. The text is never consumed, so the getters can be
 * called repeatedly and in any order.
 */
package de.torrino.ac.db.groups;

import de.torrino.ac.AcException;
import de.torrino.ac.fonts.Unicode;
import de.torrino.ac.io.dxf.DedicatedDxfFileInputStream;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Empty;

/**
 * A {@link GroupReader} that wraps a string.
 */
public class StringGroupReader implements GroupReader
{
    /**
     * Passed in place of line information, since a wrapped string has no source line.
     */
    private static final Object NO_LINE_ARGS = "<n.a.>";

    @NotNull
    private final String text;

    public StringGroupReader(@NotNull final String text)
    {
        this.text = text;
    }

    @NotNull
    @Override
    public String getString(@NotNull final Unicode.UnicodeMapper mapper) throws AcException
    {
        // Each char is cut to its low 8 bits, so only chars up to 0xFF survive unchanged; the
        // mapper then turns those bytes into Unicode.
        byte[] bytes = new byte[text.length()];
        for (int i = 0; i < bytes.length; i++)
        {
            bytes[i] = (byte) text.charAt(i);
        }
        return mapper.bytesToUnicode(bytes, 0, bytes.length);
    }

    @NotNull
    @Override
    public String getKeyword() throws AcException
    {
        // The text is returned as is, without checking that it consists of capital letters.
        return text;
    }

    @NotNull
    @Override
    public byte[] getByteArray() throws AcException
    {
        // Two hex digits make one byte, and an odd trailing digit is dropped by the integer
        // division, so "ABC" yields one byte from "AB". Empty or one-char text returns the shared
        // empty array.
        byte[] result = new byte[text.length()/2];
        if (result.length == 0)
        {
            return Empty.BYTE_ARRAY;
        }
        for (int i = 0; i < result.length; i++)
        {
            try
            {
                // Parsing as short and then casting lets "FF" (255) become the byte -1, which a
                // direct byte parse would reject.
                result[i] = (byte) Short.parseShort(text.substring(2 * i, 2 * i + 2), 16);
            }
            catch (NumberFormatException e)
            {
                throw DedicatedDxfFileInputStream.createInvalidFormatException(NO_LINE_ARGS);
            }
        }
        return result;
    }

    @Override
    public double getDouble() throws AcException
    {
        try
        {
            return Double.parseDouble(text);
        }
        catch (NumberFormatException e)
        {
            throw DedicatedDxfFileInputStream.createInvalidFormatException(NO_LINE_ARGS);
        }
    }

    /**
     * Delegates to getInt16, so any 16-bit value is accepted; "300" is returned as 300.
     */
    @Override
    public short getInt8() throws AcException
    {
        // TODO: restrict range?
        return getInt16();
    }

    @Override
    public short getInt16() throws AcException
    {
        try
        {
            // Surrounding spaces and out-of-range numbers such as 40000 both make parseShort fail
            // and become the invalid-format exception.
            return Short.parseShort(text);
        }
        catch (NumberFormatException e)
        {
            throw DedicatedDxfFileInputStream.createInvalidFormatException(NO_LINE_ARGS);
        }
    }

    @Override
    public int getInt32() throws AcException
    {
        try
        {
            return Integer.parseInt(text);
        }
        catch (NumberFormatException e)
        {
            throw DedicatedDxfFileInputStream.createInvalidFormatException(NO_LINE_ARGS);
        }
    }

    @Override
    public long getInt64() throws AcException
    {
        try
        {
            return Long.parseLong(text);
        }
        catch (NumberFormatException e)
        {
            throw DedicatedDxfFileInputStream.createInvalidFormatException(NO_LINE_ARGS);
        }
    }

    @Override
    public boolean getBoolean() throws AcException
    {
        // Any non-zero 16-bit number counts as true, and non-numeric text throws like getInt16
        // instead of returning false.
        return getInt16() != 0;
    }
}
