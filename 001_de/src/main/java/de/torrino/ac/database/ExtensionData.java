package de.torrino.ac.database;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import unnamed.ChangeListener;
import unnamed.CountingWriter;
import unnamed.DxfHandler;
import unnamed.FloatElement;
import unnamed.GroupValue;
import unnamed.Int32Value;
import unnamed.ReadContext;
import unnamed.StringGroupValue;

/**
 * The viewport data of later file versions that a viewport does not model itself: brightness and
 * contrast (141, 142), grid major (61), ambient colour (63, 421, 431), default lighting and
 * lighting type (292, 282) and the background, shade plot, visual style and sun objects (332,
 * 333, 348, 361). The values are kept as read and written back in read order.
 */
public class ExtensionData implements DxfHandler, NodeCollector {
    /**
     * Values are kept in read order. A repeated code is appended again rather than replacing the
     * earlier value.
     */
    private final List<GroupValue> values;

    public ExtensionData() {
        values = new ArrayList<GroupValue>();
    }

    /**
     * Group values are not changed in place, so the copy shares them.
     */
    public ExtensionData(ExtensionData original, CopyContext context) {
        // context is not used here.
        values = new ArrayList<GroupValue>(original.values);
    }

    /**
     * Returning false leaves the code unhandled here. Only the codes listed in a switch are kept.
     */
    @Override
    public boolean onDouble(short code, double value, ReadContext context) {
        switch (code) {
            case 141:
            case 142:
                values.add(new FloatElement(code, value));
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onShort(short code, short value, ReadContext context) {
        switch (code) {
            case 61:
            case 63:
            case 282:
            case 292:
                values.add(GroupValue.create(code, value));
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onInt(short code, int value, ReadContext context) {
        if (code == 421) {
            values.add(new Int32Value(code, value));
            return true;
        }
        return false;
    }

    /**
     * Long values are never kept.
     */
    @Override
    public boolean onLong(short code, long value, ReadContext context) {
        return false;
    }

    @Override
    public boolean onString(short code, String value, ReadContext context) {
        switch (code) {
            case 431:
            case 332:
            case 333:
            case 348:
            case 361:
                values.add(new StringGroupValue(code, value));
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onBytes(short code, byte[] value, ReadContext context) {
        return false;
    }

    /**
     * End of data is always accepted, with nothing to check.
     */
    @Override
    public boolean onEnd(ReadContext context) {
        return true;
    }

    /**
     * The values are kept raw, like those of an embedded object, so there is nothing to hand to the
     * listener.
     */
    @Override
    public void visitEntity(ChangeListener listener) {
    }

    /**
     * Each value is written with the group code it was read under.
     */
    @Override
    public void visitTable(CountingWriter writer) {
        for (GroupValue value : values)
            writer.writeTo(value);
    }

    @Override
    public void collect(Collection<Node> collection) {
        // Numbering starts at 1: the first value is listed as group 1.
        int index = 0;
        for (GroupValue value : values)
            collection.add(ValueEntry.create("infGroup", new Object[] { ++index }, value.getValue(), new int[] { value.getGroupCode() }));
    }
}
