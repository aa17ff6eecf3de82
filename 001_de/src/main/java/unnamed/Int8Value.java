/*
 * Stores a small integer group value, accepting only group codes whose type code is 8 or 9, and
 * converts it to another value class when the group code is changed.
 */
package unnamed;

import de.torrino.ac.AcRuntimeException;

public final class Int8Value extends GroupValue {
    // region Members

    private final short value;

    // endregion
    // region Constructor
    public Int8Value(short code, short value) {
        super(code);
        this.value = value;
        // Throws for any group code whose type code is not 8 or 9.
        switch (getType().getTypeCode()) {
            case 8:
            case 9:
                break;
            default:
                throw new AcRuntimeException("err!GroupCode", code, "INT8");
        }
    }

    // endregion
    // region Overrides

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public void writeTo(GroupSink target) {
        target.addShort(getGroupCode(), value);
    }

    // endregion
    // region Accessors

    public short getShortValue() {
        return value;
    }

    // endregion
    // region Other methods

    @Override
    public GroupValue withCode(final short code) {
        if (code == getGroupCode()) {
            return this;
        }
        // The target class depends on the new code's type. A type code of 8 gives a boolean that
        // is true for any nonzero value. Codes 3, 6 and 7 widen the short, keeping its sign, so −1
        // stays −1. Any other type code falls through to new Int8Value, whose constructor accepts
        // only 9.
        switch (typeOf(code).getTypeCode()) {
            default:
                return new Int8Value(code, value);
            case 8:
                return new BooleanElement(code, value != 0);
            case 3:
                return new Int16Value(code, value);
            case 6:
                return new Int32Value(code, value);
            case 7:
                return new Int64Value(code, value);
        }
    }

    // endregion
}
