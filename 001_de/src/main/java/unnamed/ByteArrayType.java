/*
 * Byte array group type (type code 5) that passes raw byte buffers to handlers through onBytes and
 * decodes them into ByteArrayElement values.
 */
package unnamed;

import de.torrino.ac.fonts.FontFormat;
import de.torrino.autocad.AppException;

/**
 * Represents the byte array type.
 */

class ByteArrayType extends AbstractGroupType
{
    public ByteArrayType(String name)
    {
        // Size 0 because byte arrays have no fixed length.
        super(name, (byte) 5, (short) 0);
    }

    @Override
    public boolean readTo(DxfStreamReader reader, short groupCode, ReadContext cxt, GroupHandler handler)
        throws AppException
    {
        return handler.onBytes(groupCode, reader.readBytes(), cxt);
    }
    
    @Override
    public boolean writeTo(GroupValue value, ReadContext cxt, GroupHandler handler)
    {
        // asBytes expects the value to be a ByteArrayValue and throws on null.
        return handler.onBytes(value.getGroupCode(), value.asBytes(), cxt);
    }

    @Override
    public GroupValue decode(DataReader data, FontFormat format, short groupCode)
        throws AppException
    {
        return new ByteArrayElement(groupCode, data.readBytes());
    }
}
