package unnamed;

import de.torrino.ac.AcRuntimeException;

/**
 * Group value holding a signed 64-bit integer; only group codes whose type code is 7 are accepted.
 */
public class Int64Value extends GroupValue {
    // region Members

    /**
     * The long integer value stored in the instance.
     */
    private final long value;

    // endregion
    // region Constructor

    /**
     * Creates a new instance with a given group code and a raw value.
     *
     * @param code the group code
     * @param value the long integer value
     */
    public Int64Value(short code, long value) {
        super(code);
        this.value = value;
        // The type is derived from the group code by the superclass, so the check runs after
        // super(code) and rejects any code of another type.
        if (getType().getTypeCode() != 7) {
            throw new AcRuntimeException("err!GroupCode", code, "INT64");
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
        target.addLong(getGroupCode(), value);
    }

    // endregion
    // region Other methods

    /**
     * Returns the raw long integer value stored in the instance.
     *
     * @return the raw long integer value
     */
    public long getLongValue() {
        return value;
    }

    /**
     * Returns this when the code is unchanged, otherwise a copy with the same value under the new
     * code, which must again be of type 7.
     */
    @Override
    public GroupValue withCode(short code) {
        return code == getGroupCode() ? this : new Int64Value(code, value);
    }

    // endregion
}
