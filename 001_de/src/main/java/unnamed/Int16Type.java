/*
 * Signed 16-bit group type (type code 3, size 2) that passes values to handlers through onShort
 * and decodes them into Int16Value.
 */
package unnamed;

import de.torrino.ac.fonts.FontFormat;
import de.torrino.autocad.AppException;

/**
 * Represents the signed short value type.
 */

class Int16Type extends AbstractGroupType
{
    public Int16Type(String name)
    {
        super(name, (byte) 3, (short) 2);
    }

    @Override
    public boolean readTo(DxfStreamReader reader, short groupCode, ReadContext cxt, GroupHandler handler)
        throws AppException
    {
        // Reads with reader.readCode() rather than readShort, which Int8Type uses.
        return handler.onShort(groupCode, reader.readCode(), cxt);
    }

    @Override
    public boolean writeTo(GroupValue value, ReadContext cxt, GroupHandler handler)
    {
        // shortValue narrows wider numbers; for example, an Integer 70000 becomes 4464 (70000 −
        // 65536).
        return handler.onShort(value.getGroupCode(), ((Number) value.getNonNullValue()).shortValue(), cxt);
    }

    @Override
    public GroupValue decode(DataReader data, FontFormat format, short groupCode)
        throws AppException
    {
        // Int16Value accepts only group codes of type BOOLEAN, INT8 or INT16, so other codes throw
        // AcRuntimeException here.
        return new Int16Value(groupCode, data.readCode());
    }
}
