/*
 * Double group type (type code 4, size 8) shared by the FLOAT, XVAL, YVAL and ZVAL groups, which
 * differ only in name.
 */
package unnamed;

import de.torrino.ac.fonts.FontFormat;
import de.torrino.autocad.AppException;

/**
 * Represents the double value type.
 */

class FloatType extends AbstractGroupType
{
    public FloatType(String name)
    {
        super(name, (byte) 4, (short) 8);
    }

    @Override
    public boolean readTo(DxfStreamReader reader, short groupCode, ReadContext cxt, GroupHandler handler)
        throws AppException
    {
        return handler.onDouble(groupCode, reader.readDouble(), cxt);
    }

    @Override
    public boolean writeTo(GroupValue value, ReadContext cxt, GroupHandler handler)
    {
        // Converting through Number accepts any numeric value, not only a Double; for example, an
        // Integer 3 reaches onDouble as 3.0.
        return handler.onDouble(value.getGroupCode(), ((Number) value.getNonNullValue()).doubleValue(), cxt);
    }

    @Override
    public GroupValue decode(DataReader data, FontFormat format, short groupCode)
        throws AppException
    {
        // Decodes into a FloatElement with the given group code.
        return new FloatElement(groupCode, data.readDouble());
    }
}
