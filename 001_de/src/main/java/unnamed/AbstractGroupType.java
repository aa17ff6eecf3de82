/*
 * Holds the name, type code and size shared by every group type, and answers hasValue with true,
 * so only types whose groups carry no value override it; toString returns the name.
 */
package unnamed;

/**
 * A virtual base class for {@link GroupType}s.
 */

abstract class AbstractGroupType
    implements GroupType
{
    private final String name;
    private final byte typeCode;
    /**
     * Fixed byte size of a value; subclasses pass 0 when values have no fixed length.
     */
    private final short size;

    protected AbstractGroupType(String name, byte typeCode, short size)
    {
        this.name = name;
        this.typeCode = typeCode;
        this.size = size;
    }

    @Override
    public byte getTypeCode()
    {
        return typeCode;
    }

    @Override
    public short getSize()
    {
        return size;
    }

    @Override
    public boolean hasValue()
    {
        return true;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
