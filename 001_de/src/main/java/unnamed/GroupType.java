package unnamed;

import de.torrino.ac.fonts.FontFormat;
import de.torrino.autocad.AppException;

/**
 * Encapsulates the behaviour of a group type.
 * Note that static utility methods are available from {@link GroupValue}.
 */

public interface GroupType
{
    /**
     * Returns the type code.
     * @return the type code
     */
    byte getTypeCode();

    /**
     * Reads an element, handling it to a handler.
     * @param source the source to read from.
     * @param groupCode the group code to write to
     * @param cxt the local read context
     * @param handler the handler to call (in {@link GroupHandler#onString(short, String, ReadContext)
     * onString}, {@link GroupHandler#onShort(short, short, ReadContext) onShort} or
     * {@link GroupHandler#onDouble(short, double, ReadContext) onDouble}).
     * @return the return value of the call to the handler.
     * @throws AppException if reading from <code>source</code> fails.
     */
    boolean readTo(DxfStreamReader source, short groupCode, ReadContext cxt, GroupHandler handler)
        throws AppException;

    /**
     * Handles an element by writing it to a handler. This is the inverse operation to {@link #readTo readTo}.
     * @param value the value to handle, should match this type.
     * @param cxt the local read context
     * @param handler the handler to call (in {@link GroupHandler#onString(short, String, ReadContext)
     * onString}, {@link GroupHandler#onShort(short, short, ReadContext) onShort} or
     * {@link GroupHandler#onDouble(short, double, ReadContext) onDouble}).
     * @return the return value of the call to the handler.
     */
    boolean writeTo(GroupValue value, ReadContext cxt, GroupHandler handler);

    /**
     * Decodes a value of this type.
     * @param data the data to read from
     * @param format the text format used for decoding strings
     * @param groupCode the group code of the new value
     * @return the decoded value
     * @throws AppException if reading fails
     */
    GroupValue decode(DataReader data, FontFormat format, short groupCode) throws AppException;

    /**
     * Returns whether this type has a value
     * @return <code>true</code> if this type has a value
     */
    boolean hasValue();

    /**
     * Returns the size of a value of this type.
     * @return the size; 0 for types without a fixed size
     */
    short getSize();
}
