/*
 * Treats the stored short as an unsigned 16-bit number: it writes it with the unsigned writer,
 * shows it as unsigned text, and unsigns it before recoding to another type.
 */
package de.torrino.ac.db.groups;

import de.torrino.ac.AcException;
import de.torrino.ac.io.dxf.DxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.util.Primitives;

/**
 * A {@link DxfGroup} with an unsigned 16-bit value ("USHORT")
 */
public final class DxfUInt16Group extends DxfInt16Group
{
    public DxfUInt16Group(final short code, final short value)
    {
        super(code, value);
    }

    @Override
    public void write(@NotNull final DxfWriter dxfWriter) throws AcException
    {
        dxfWriter.writeUInt16(getCode(), getValue());
    }

    @NotNull
    @Override
    public DxfGroup getRecodedGroup(final short newCode) throws AcException
    {
        if (newCode == getCode())
        {
            return this;
        }
        // The value passes through Primitives.unsigned once, and that int result is what types 6
        // and 7 receive and what the boolean case tests against zero.
        final int unsignedThis = Primitives.unsigned(getValue());
        switch (type(newCode).getGroupType())
        {
            case 6:
                return new DxfInt32Group(newCode, unsignedThis);
            case 7:
                return new DxfInt64Group(newCode, unsignedThis);
            case 8:
                return new DxfBooleanGroup(newCode, unsignedThis != 0);
            case 9:
                // For type 9 and for the fallback the int is cast back to short, which keeps only
                // its low 16 bits; the fallback leaves acceptance of the new code to the
                // superclass constructor.
                return new DxfInt8Group(newCode, (short) unsignedThis);
        }
        return new DxfUInt16Group(newCode, (short) unsignedThis);
    }

    @NotNull
    @Override
    public String getContentAsString()
    {
        // The text is built from the unsigned int, not from the signed short.
        return Integer.toString(Primitives.unsigned(getValue()));
    }
}
