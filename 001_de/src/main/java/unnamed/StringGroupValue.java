/*
 * Stores a string group value. The value is checked and normalized against the group code's type
 * when the object is constructed.
 */
package unnamed;

import de.torrino.ac.AcRuntimeException;

public final class StringGroupValue extends GroupValue {
    // region Members

    /**
     * Storage of the string value.
     */
    private final String value;

    // endregion
    // region Constructor

    public StringGroupValue(short code, String value) {
        super(code);
        // Type codes −1 and 1 keep the text as given. Type code 2 trims it, so "  ABC " becomes
        // "ABC". Any other type code throws.
        switch (getType().getTypeCode()) {
            case -1:
                this.value = value;
                break;
            case 2:
                this.value = value.trim();
                break;
            case 1:
                this.value = value;
                break;
            default:
                throw new AcRuntimeException("err!GroupCode", code, "STRING");
        }
    }

    // endregion
    // region Overrides

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public String valueString() {
        return value;
    }

    @Override
    public void writeTo(GroupSink target) {
        target.addString(getGroupCode(), value);
    }

    @Override
    public GroupValue withCode(final short code) {
        // A new code runs the constructor again, so the text is checked and trimmed under the new
        // code's type.
        return code == getGroupCode() ? this : new StringGroupValue(code, value);
    }

    // endregion
}
