/*
 * 32-bit integer group type (type code 6, size 4) that passes values to handlers through onInt and
 * decodes them into Int32Value.
 */
package unnamed;

import de.torrino.ac.fonts.FontFormat;
import de.torrino.autocad.AppException;

/**
 * Represents the 32-bit signed integer value type.
 */

class Int32Type extends AbstractGroupType
{
    public Int32Type(String name)
    {
        super(name, (byte) 6, (short) 4);
    }

    @Override
    public boolean readTo(DxfStreamReader reader, short groupCode, ReadContext cxt, GroupHandler handler)
        throws AppException
    {
        return handler.onInt(groupCode, reader.readInt(), cxt);
    }

    @Override
    public boolean writeTo(GroupValue value, ReadContext cxt, GroupHandler handler)
    {
        // intValue keeps only the low 32 bits of wider numbers; for example, a Long 4294967301
        // (2^32 + 5) becomes 5.
        return handler.onInt(value.getGroupCode(), ((Number) value.getNonNullValue()).intValue(), cxt);
    }

    @Override
    public GroupValue decode(DataReader data, FontFormat format, short groupCode)
        throws AppException
    {
        // Int32Value throws AcRuntimeException unless the group code maps to INT32, such as 90 to
        // 99 in TYPES_BY_CODE.
        return new Int32Value(groupCode, data.readInt());
    }
}
