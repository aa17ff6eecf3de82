package unnamed;

import de.torrino.ac.AcRuntimeException;

/**
 * Stores a signed 32-bit integers.
 */

public class Int32Value
    extends GroupValue
{
    private final int value;

    /**
     * Initalizes the group code.
     * @param groupCode the group code the new element
     * @throws AcRuntimeException if the associated {@link GroupType} is not INT32
     * @see #getType()
     */
    public Int32Value(final short groupCode, final int value)
    {
        super(groupCode);
        this.value = value;
        // Only INT32 codes are allowed; unlike Int16Value, no other types are accepted.
        if (getType().getTypeCode() != 6) // INT32
            throw new AcRuntimeException("err!GroupCode", groupCode, "INT32");
    }

    @Override
    public Object getValue()
    {
        // Boxed as Integer, which asInt relies on.
        return value;
    }

    @Override
    public void writeTo(GroupSink sink)
    {
        sink.addInt(getGroupCode(), value);
    }

    public int getIntValue()
    {
        return value;
    }

    @Override
    public GroupValue withCode(short newGroupCode)
    {
        // No conversion to another type, so a non-INT32 code throws in the constructor.
        return newGroupCode == getGroupCode() ? this
            : new Int32Value(newGroupCode, value);
    }
}
