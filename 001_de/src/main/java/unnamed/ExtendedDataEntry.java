/*
 * Group value whose value is a handle held in an inner ObjectValue with the same group code, and
 * reads and writes are delegated to that ObjectValue. withCode copies the handle under a new code,
 * and replaceContext swaps the handle but keeps the code.
 */
package unnamed;

import de.torrino.ac.database.Handle;

/**
* Group value holding a handle.
*/
class ExtendedDataEntry extends GroupValue {
    private ObjectValue context;

    public ExtendedDataEntry(short groupCode) {
            this(groupCode, null);
        }

    private ExtendedDataEntry(short groupCode, Handle value) {
        super(groupCode);
        context = new ObjectValue(groupCode, value);
    }

    @Override
    public Object getValue() {
        return context.getValue();
    }

    @Override
    public void writeTo(GroupSink groupSink) {
        context.writeTo(groupSink);
    }

    @Override
    public GroupValue withCode(short groupCode) {
        return new ExtendedDataEntry(groupCode, context.getValue());
    }

    void replaceContext(Handle ref) {
        context = new ObjectValue(getGroupCode(), ref);
    }
}
