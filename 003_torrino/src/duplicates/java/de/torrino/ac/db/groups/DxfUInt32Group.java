/*
 * Unsigned 32-bit variant of the int group: the same stored int, written with writeUInt32 and
 * printed through Primitives.unsigned.
 */
package de.torrino.ac.db.groups;

import de.torrino.ac.AcException;
import de.torrino.ac.io.dxf.DxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.util.Primitives;

/**
 * A {@link DxfGroup} with an 32-bit unsigned value ("ULONG")
 */
public final class DxfUInt32Group extends DxfInt32Group
{
    public DxfUInt32Group(final short code, final int value)
    {
        super(code, value);
    }

    @Override
    public void write(@NotNull final DxfWriter dxfWriter) throws AcException
    {
        dxfWriter.writeUInt32(getCode(), getValue());
    }

    @NotNull
    @Override
    public DxfGroup getRecodedGroup(final short newCode) throws AcException
    {
        // Recoding keeps this class for every new code, with no switch on the group type; the
        // inherited constructor decides whether the new code is accepted.
        return newCode == getCode() ? this : new DxfUInt32Group(newCode, getValue());
    }

    @NotNull
    @Override
    public String getContentAsString()
    {
        // The digits come from Primitives.unsigned of the stored int passed to Long.toString, not
        // from the signed int itself.
        return Long.toString(Primitives.unsigned(getValue()));
    }
}
