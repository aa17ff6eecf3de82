package unnamed;

import de.torrino.ac.database.DbObject;
import de.torrino.ac.database.Handle;

/**
 * An object reference. The reference may be <code>null</code>, but the
 * {@link #equals(Object) equals()} and {@link #hashCode() hashCode()} methods
 * handle this.
 */

public final class ObjectValue
    extends GroupValue
{
    /**
     * May be null; equals and hashCode in GroupValue handle that.
     */
    private final Handle value;

    /**
     * Initialize the code with the given number.
     * @param c the group code
     */
    public ObjectValue(short c)
    {
        // Creates an empty reference, which writes as "0".
        this(c, (Handle) null);
    }

    /**
     * Initialize the code with the given number.
     * @param c the group code
     * @param v the handle
     */
    public ObjectValue(short c, Handle v)
    {
        super(c);
        value = v;
    }

    /**
     * Initialize the code with the given number.
     * @param c the group code
     * @param v the handle of <code>v</code> is taken, or <code>null</code> if v is null
     */
    public ObjectValue(short c, DbObject<?> v)
    {
        // A null object gives a null handle, not an exception.
        this(c, v != null ? v.getHandle() : null);
    }

    /**
     * Returns the {@link Handle object}.
     *
     * @return the handle, or <code>null</code> if no value object has been set
     */
    @Override
    public Handle getValue()
    {
        return value;
    }

    /**
     * Returns the value with Handle.toString(), or "0" if there is no handle.
     * @return a String representation of the value
     */
    @Override
    public String valueString()
    {
        // Overridden so null handles do not throw in toString or the formatters.
        return value == null ? "0" : value.toString();
    }

    @Override
    public void writeTo(GroupSink sink)
    {
        // Handles are always written as text.
        sink.addString(getGroupCode(), valueString());
    }

    @Override
    public GroupValue withCode(short groupCode)
    {
        // Keeps a possibly null handle without checking the type of the new code.
        return groupCode == getGroupCode() ? this
                : new ObjectValue(groupCode, value);
    }
}
