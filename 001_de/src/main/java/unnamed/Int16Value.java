package unnamed;

import de.torrino.ac.AcRuntimeException;

/**
 * Stores a signed 16-bit short.
 */

public class Int16Value
    extends GroupValue
{
    private final short value;

    /**
     * Initalizes the group code.
     * @param c the group code
     * @param v the initial value
     * @throws AcRuntimeException if the associated {@link GroupType} is not
     * BOOLEAN, INT8 or INT16.
     * @see #getType()
     */
    public Int16Value(final short c, final short v)
    {
        super(c);
        value = v;
        // Validated after the fields are assigned, so a rejected code throws only after
        // construction has started.
        switch (getType().getTypeCode())
        {
        case 8: // BOOLEAN
        case 9: // INT8
        case 3: // INT16
            break;
        default:
            // Any other type, including unknown codes, is rejected.
            throw new AcRuntimeException("err!GroupCode", c, "INT16");
        }
    }

    @Override
    public Object getValue()
    {
        // Boxed as Short, which asShort relies on.
        return value;
    }

    @Override
    public void writeTo(GroupSink sink)
    {
        sink.addShort(getGroupCode(), value);
    }

    public short getShortValue()
    {
        return value;
    }

    @Override
    public GroupValue withCode(short newGroupCode)
    {
        if (newGroupCode == getGroupCode()) return this;

        // The target type decides the class, so the value is widened for the 32 and 64 bit types.
        switch (GroupValue.typeOf(newGroupCode).getTypeCode())
        {
        case 8: // BOOLEAN
            // The boolean is true when the value is nonzero.
            return new BooleanElement(newGroupCode, value != 0);
        case 9: // INT8
            return new Int8Value(newGroupCode, value);
        case 6: // INT32
            return new Int32Value(newGroupCode, value);
        case 7: // INT64
            return new Int64Value(newGroupCode, value);
        default:
            // Unknown or non-integer targets land here, and the constructor throws for them.
            return new Int16Value(newGroupCode, value);
        }
    }
}
