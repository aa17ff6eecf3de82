package unnamed;

/**
 * Line style of a grid format's border.
 */
public enum BorderType {
    Single(1),
    Double(2);

    private static final BorderType[] VALUES = values();

    private final int code;

    BorderType(final int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Codes start at 1; an unknown code gives Single.
     */
    public static BorderType fromCode(final int code) {
        // Code 1 maps to index 0 (Single) and code 2 to index 1 (Double).
        return EnumUtils.getByOrdinalOr(VALUES, code - 1, Single);
    }
}
