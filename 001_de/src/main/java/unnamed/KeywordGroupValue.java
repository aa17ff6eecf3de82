package unnamed;

import de.torrino.ac.AcRuntimeException;

/**
 * Group value holding a keyword string; accepts group codes whose type code is 1 or 2.
 */
public final class KeywordGroupValue extends GroupValue {
    // region Members

    /**
     * Storage of the key word value.
     */
    private final String value;

    // endregion
    // region Constructor

    public KeywordGroupValue(short code, String value) {
        super(code);
        this.value = value;
        // The check is in the constructor, so no instance exists with any other type code.
        // withCode also passes through this check.
        switch (getType().getTypeCode()) {
            case 2:
            case 1:
                break;
            default:
                throw new AcRuntimeException("err!GroupCode", code, "KEYWORD");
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
        // Writes the value unchanged for targets from R2000 on, and upper-cased for older ones.
        target.addString(getGroupCode(), target.getTarget().isAtLeast(de.torrino.autocad.DrawingVersion.R2000) ? value : value.toUpperCase());
    }

    // endregion
    // region Other methods

    @Override
    public GroupValue withCode(final short code) {
        // The same code returns this instance. Any other code builds a new value that is checked
        // again.
        return code == getGroupCode() ? this : new KeywordGroupValue(code, value);
    }

    // endregion
}
