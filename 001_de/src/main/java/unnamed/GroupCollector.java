/*
 * Records each typed value it receives as a group object, keeps the group code with it and appends
 * it to a list; the read context is not used. Each callback returns true. The list passed to the
 * constructor is the one filled; by default this is a new LinkedList.
 */
package unnamed;

import java.util.LinkedList;
import java.util.List;

/**
 * Collects all received groups into a list.
 */
public class GroupCollector implements GroupHandler {

    private final List<GroupValue> items;

    public GroupCollector() {
        this(new LinkedList<GroupValue>());
    }

    public GroupCollector(List<GroupValue> items) {
        this.items = items;
    }

    @Override
    public boolean onDouble(short key, double value, ReadContext context) {
        items.add(new FloatElement(key, value));
        return true;
    }

    @Override
    public boolean onShort(short key, short value, ReadContext context) {
        items.add(new Int16Value(key, value));
        return true;
    }

    @Override
    public boolean onInt(short key, int value, ReadContext context) {
        items.add(new Int32Value(key, value));
        return true;
    }

    @Override
    public boolean onLong(short key, long value, ReadContext context) {
        items.add(new Int64Value(key, value));
        return true;
    }

    @Override
    public boolean onString(short key, String value, ReadContext context) {
        items.add(new StringGroupValue(key, value));
        return true;
    }

    @Override
    public boolean onBytes(short key, byte[] value, ReadContext context) {
        items.add(new ByteArrayElement(key, value));
        return true;
    }

    /**
     * The end of reading adds nothing to the list.
     */
    @Override
    public boolean onEnd(ReadContext context) {
        return true;
    }
}
