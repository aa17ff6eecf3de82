/*
 * 8-bit integer group type (type code 9), used for group codes 280 to 289, whose values reach
 * handlers as shorts through onShort and decode into Int8Value.
 */
package unnamed;

import de.torrino.ac.fonts.FontFormat;
import de.torrino.autocad.AppException;

/**
 * Represents the 8-bit integer value type.
 */

class Int8Type extends AbstractGroupType
{
    public Int8Type(String name)
    {
        // Reports size 2, the same as Int16Type.
        super(name, (byte) 9, (short) 2);
    }

    @Override
    public boolean readTo(DxfStreamReader reader, short groupCode, ReadContext cxt, GroupHandler handler)
        throws AppException
    {
        // Reads with reader.readShort(), not readCode as Int16Type does.
        return handler.onShort(groupCode, reader.readShort(), cxt);
    }

    @Override
    public boolean writeTo(GroupValue value, ReadContext cxt, GroupHandler handler)
    {
        // shortValue narrows wider numbers; for example, an Integer 65537 becomes 1.
        return handler.onShort(value.getGroupCode(), ((Number) value.getNonNullValue()).shortValue(), cxt);
    }

    @Override
    public GroupValue decode(DataReader data, FontFormat format, short groupCode)
        throws AppException
    {
        return new Int8Value(groupCode, data.readShort());
    }
}
