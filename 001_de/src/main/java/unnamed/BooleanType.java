/*
 * Boolean group type (type code 8, size 1) that hands booleans to handlers as the shorts 1 or 0
 * through onShort, and decodes them into BooleanElement values.
 */
package unnamed;

import de.torrino.ac.fonts.FontFormat;
import de.torrino.autocad.AppException;

/**
 * Represents the boolean value type.
 */

class BooleanType extends AbstractGroupType
{
    public BooleanType(String name)
    {
        super(name, (byte) 8, (short) 1);
    }

    @Override
    public boolean readTo(DxfStreamReader reader, short groupCode, ReadContext cxt, GroupHandler handler)
        throws AppException
    {
        // A read true reaches the handler as the short 1 and false as 0, so the same onShort path
        // serves INT8 and INT16 groups.
        return handler.onShort(groupCode, reader.readBoolean() ? (short)1 : (short)0, cxt);
    }

    @Override
    public boolean writeTo(GroupValue value, ReadContext cxt, GroupHandler handler)
    {
        // Assumes the value holds a Boolean; a null value makes getNonNullValue throw
        // IllegalArgumentException.
        return handler.onShort(value.getGroupCode(),
                               ((Boolean)value.getNonNullValue()).booleanValue() ? (short)1 : (short)0, cxt);
    }

    @Override
    public GroupValue decode(DataReader data, FontFormat format, short groupCode)
        throws AppException
    {
        return new BooleanElement(groupCode, data.readBoolean());
    }
}
