/*
 * Turns each typed add call into a group value object and appends it to a list. getItems() returns
 * that same list instance. Keys are cast to short, so codes outside the short range wrap. The pair
 * and alternate calls store the unsigned value classes.
 */
package unnamed;

import de.torrino.autocad.DrawingVersion;

import java.util.LinkedList;
import java.util.List;

/**
 * GroupSink that appends the groups to the end of a list.
 */
public class ListGroupSink implements GroupSink {

    private final DrawingVersion document;
    private final List<GroupValue> items;

    public ListGroupSink(DrawingVersion target) {
        this(target, new LinkedList<GroupValue>());
    }

    public ListGroupSink(DrawingVersion document, List<GroupValue> items) {
        this.document = document;
        this.items = items;
    }

    public List<GroupValue> getItems() {
        return items;
    }

    @Override
    public DrawingVersion getTarget() {
        return document;
    }

    @Override
    public void addShort(int key, int value) {
        items.add(new Int16Value((short) key, (short) value));
    }

    @Override
    public void addInt(int key, int value) {
        items.add(new Int32Value((short) key, value));
    }

    @Override
    public void addLong(int key, long value) {
        items.add(new Int64Value((short) key, value));
    }

    @Override
    public void addShortPair(int key, int value) {
        // The value is also cast to short before it is stored in an UnsignedInt16Value.
        items.add(new UnsignedInt16Value((short) key, (short) value));
    }

    @Override
    public void addAlternateInt(int key, int value) {
        items.add(new UnsignedInt32Value((short) key, value));
    }

    @Override
    public void addAlternateLong(int key, long value) {
        items.add(new UnsignedInt64Value((short) key, value));
    }

    @Override
    public void addDouble(int key, double value) {
        items.add(new FloatElement((short) key, value));
    }

    @Override
    public void addString(int key, String value) {
        // A null string is stored as an empty one, so every string group holds a value.
        items.add(new StringGroupValue((short) key, value == null ? "" : value));
    }

    @Override
    public void addBytes(int key, byte[] value) {
        items.add(new ByteArrayElement((short) key, value));
    }

    @Override
    public void addBoolean(int key, boolean value) {
        items.add(new BooleanElement((short) key, value));
    }
}
