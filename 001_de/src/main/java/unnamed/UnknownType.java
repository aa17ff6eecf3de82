/*
 * Catch-all type (type code 0, size -1) that typeOf returns for unmapped codes; it reads nothing,
 * declines every handler and decodes to null.
 */
package unnamed;

import de.torrino.ac.fonts.FontFormat;

/**
 * Represents an unknown group type.
 */

class UnknownType extends AbstractGroupType
{
    public UnknownType(String name)
    {
        super(name, (byte) 0, (short) -1);
    }

    @Override
    public boolean readTo(DxfStreamReader reader,
                          final short groupCode, ReadContext cxt, GroupHandler handler)
    {
        // Returns false without reading from reader, so the group's value is not consumed here.
        return false;
    }

    @Override
    public boolean writeTo(GroupValue value, ReadContext cxt, GroupHandler handler)
    {
        return false;
    }

    @Override
    public GroupValue decode(DataReader data, FontFormat format, short groupCode)
    {
        // Returns null, so callers of decode must handle a missing value for unknown codes.
        return null;
    }

    @Override
    public boolean hasValue()
    {
        return false;
    }
}
