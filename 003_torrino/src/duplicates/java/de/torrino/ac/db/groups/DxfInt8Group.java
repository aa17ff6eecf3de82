/*
 * Holds one short value as a DXF group whose code must be of group type 8 or 9. It writes the
 * value as a 16-bit integer and, when the code changes, converts it to the group class that
 * matches the new code's type. The constructor checks the type after the superclass has taken the
 * code, so a code of any other type fails at construction.
 */
package de.torrino.ac.db.groups;

import de.torrino.ac.AcException;
import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.io.dxf.DxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Types;

import java.util.List;

/**
 * A {@link DxfGroup} with a {@link Short} that fits into a byte (thus only the group types 8 and 9 are allowed) inside
 */
public final class DxfInt8Group extends DxfGroup
{
    private final short value;

    public DxfInt8Group(final short code, final short value)
    {
        super(code);
        this.value = value;

        // getType() is called only after super(code) has run, and any group type other than 8 or 9
        // throws AcRuntimeException naming the code and INT8.
        switch (getType().getGroupType())
        {
            case 8:
            case 9:
                break;
            default:
                throw new AcRuntimeException("err!GroupCode", code, "INT8");
        }
    }

    @NotNull
    public Object getContent()
    {
        return value;
    }

    @Override
    public void write(@NotNull final DxfWriter dxfWriter) throws AcException
    {
        // The value goes out through writeInt16, so the full short is written, not a single byte.
        dxfWriter.writeInt16(getCode(), value);
    }

    public short getValue()
    {
        return this.value;
    }

    @NotNull
    @Override
    public DxfGroup getRecodedGroup(final short newCode) throws AcException
    {
        if (newCode == getCode())
        {
            return this;
        }
        // Types 6 and 7 widen the short to int or long. Type 8 becomes a boolean that is true for
        // any non-zero value, so 5 gives true and 0 gives false. Every other type falls through to
        // a new DxfInt8Group, and since type 8 is already handled, only type 9 passes that
        // constructor's check.
        switch (type(newCode).getGroupType())
        {
            case 3:
                return new DxfInt16Group(newCode, value);
            case 6:
                return new DxfInt32Group(newCode, value);
            case 7:
                return new DxfInt64Group(newCode, value);
            case 8:
                return new DxfBooleanGroup(newCode, value != 0);
        }
        return new DxfInt8Group(newCode, value);
    }

    @NotNull
    @Override
    public List<DxfGroup> flatten()
    {
        return Types.asList(this);
    }
}
