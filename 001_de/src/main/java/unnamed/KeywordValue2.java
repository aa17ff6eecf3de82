package unnamed;

import de.torrino.ac.AcRuntimeException;
import de.torrino.autocad.Settings;

/**
 * Group value holding a keyword string; accepts group codes whose type code is 1 or 2.
 */
public final class KeywordValue2 extends GroupValue {
    // region Members

    /**
     * Storage of the key word value.
     */
    private final String value;

    // endregion
    // region Constructor

    public KeywordValue2(short code, String value) {
        super(code);
        this.value = value;
        switch (getType().getCode()) {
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
        // Writes the value unchanged when the target has the UPPERCASE_KEYWORDS flag set, and
        // writes it upper-cased when it does not.
        target.addString(getGroupCode(), target.getTarget().hasFlag(Settings.UPPERCASE_KEYWORDS) ? value : value.toUpperCase());
    }

    // endregion
    // region Other methods

    @Override
    public GroupValue withCode(final short code) {
        return code == getGroupCode() ? this : new KeywordValue2(code, value);
    }

    // endregion
}
