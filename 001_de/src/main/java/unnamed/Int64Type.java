/*
 * 64-bit integer group type (type code 7, size 8), used for group codes 160 to 169, that passes
 * values to handlers through onLong and decodes them into Int64Value.
 */
package unnamed;

import de.torrino.ac.fonts.FontFormat;
import de.torrino.autocad.AppException;

/**
 * Represents the 64-bit long integer value type.
 */

class Int64Type extends AbstractGroupType
{
    public Int64Type(String name)
    {
        super(name, (byte) 7, (short) 8);
    }

    @Override
    public boolean readTo(DxfStreamReader reader, short groupCode, ReadContext cxt, GroupHandler handler)
        throws AppException
    {
        // Reads with reader.readLong(), the 64-bit read matching this type's size of 8.
        return handler.onLong(groupCode, reader.readLong(), cxt);
    }

    @Override
    public boolean writeTo(GroupValue value, ReadContext cxt, GroupHandler handler)
    {
        // longValue widens smaller numbers; for example, an Integer 5 arrives as 5L.
        return handler.onLong(value.getGroupCode(), ((Number) value.getNonNullValue()).longValue(), cxt);
    }

    @Override
    public GroupValue decode(DataReader data, FontFormat format, short groupCode)
        throws AppException
    {
        return new Int64Value(groupCode, data.readLong());
    }
}
