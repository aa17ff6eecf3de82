/*
 * Unsigned 64-bit variant of the long group: written with writeUInt64, recoded into the same
 * class, and printed as unsigned decimal digits.
 */
package de.torrino.ac.db.groups;

import de.torrino.ac.AcException;
import de.torrino.ac.io.dxf.DxfWriter;
import de.torrino.annotation.NotNull;

/**
 * A {@link DxfGroup} with an 64-bit unsigned value ("64-bit ULONG")
 */
public final class DxfUInt64Group extends DxfInt64Group
{
    public DxfUInt64Group(final short code, final long value)
    {
        super(code, value);
    }

    @Override
    public void write(@NotNull final DxfWriter dxfWriter) throws AcException
    {
        dxfWriter.writeUInt64(getCode(), getValue());
    }

    @NotNull
    @Override
    public DxfGroup getRecodedGroup(final short newCode) throws AcException
    {
        return newCode == getCode() ? this : new DxfUInt64Group(newCode, getValue());
    }

    @NotNull
    @Override
    public String getContentAsString()
    {
        // Zero is returned up front because the digit loop below would produce no digits for it.
        long value = getValue();
        if (value == 0)
        {
            return "0";
        }
        // Digits are filled from the end of the buffer. For value 123 the loop writes 3, 2 and 1
        // at offsets 19, 18 and 17, and the string is taken from offset 17 with length 3.
        char[] result = new char[20]; // max length of unsigned long is 18446744073709551615
        int offset = result.length;
        while (value != 0)
        {
            --offset;
            // The unsigned remainder and division treat a negative long as its unsigned value, so
            // -1 is printed as 18446744073709551615.
            result[offset] = (char) ('0' + Long.remainderUnsigned(value, 10));
            value = Long.divideUnsigned(value, 10);
        }
        return new String(result, offset, result.length - offset);
    }
}
