/*
 * Turns a stream of group callbacks into one typed value. Each group goes to the ValueParser taken
 * from the data type's codec until a parse yields an item. That item is passed to the subclass's
 * store and ends reading, after which every value callback returns false. If the end comes first,
 * the parser's default value is stored instead, when it has one.
 */
package unnamed;

import de.torrino.ac.AcRuntimeException;

import java.util.HashMap;
import java.util.Map;

abstract class AbstractValueReader implements GroupHandler {
    /**
     * Passed to every parse call and to defaultValue; this class itself never writes to it.
     */
    private final Map<String, Object> values = new HashMap<>();

    private final ValueParser<?> parser;
    private boolean done = false;


    AbstractValueReader(final DataType type) {
        parser = type.getCodec();
        if (parser == null) throw new AcRuntimeException("err!DsUnknownType");
    }

    AbstractValueReader(final int dxfCode) {
        this(DataType.fromCode(dxfCode));
    }


    /**
     * Try to parse a group
     *
     * @param group the group to parse
     * @return false if the group was not consumed by this reader
     */
    private boolean tryParse(final GroupValue group) {
        final ParseResult<?> result = parser.parse(group, values);
        if (result.isPresent()) {  // the first parsed value completes this reader
            done = true;
            store(result.getItem());
            // A skipped result still stores its item but returns false, reporting the group as not
            // consumed by this reader.
            return !result.isSkip();
        }

        // An empty result means the group was taken without yielding a value, so reading goes on
        // with the next group.
        return true;
    }

    protected abstract void store(TypedValue<?> item);


    @Override
    public boolean onDouble(final short dxfCode, final double value, ReadContext context) {
        if (done) return false;
        return tryParse(new FloatElement(dxfCode, value));
    }

    @Override
    public boolean onShort(final short dxfCode, final short value, ReadContext context) {
        if (done) return false;
        return tryParse(GroupValue.create(dxfCode, value));
    }

    @Override
    public boolean onInt(final short dxfCode, final int value, ReadContext context) {
        if (done) return false;
        return tryParse(new Int32Value(dxfCode, value));
    }

    @Override
    public boolean onLong(final short dxfCode, final long value, ReadContext context) {
        if (done) return false;
        return tryParse(new Int64Value(dxfCode, value));
    }

    @Override
    public boolean onString(final short dxfCode, final String value, ReadContext context) {
        if (done) return false;
        return tryParse(new StringGroupValue(dxfCode, value));
    }

    @Override
    public boolean onBytes(final short dxfCode, final byte[] value, ReadContext context) {
        if (done) return false;
        return tryParse(new ByteArrayElement(dxfCode, value));
    }

    @Override
    public boolean onEnd(ReadContext context) {
        if (!done) {
            done = true;
            // Only reached when no group produced a value; a null default leaves store uncalled.
            final var item = parser.defaultValue(values);
            if (item != null) store(item);
        }

        return true;
    }


}
