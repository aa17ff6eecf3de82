/*
 * Override states decoded from ordinals, so the order of the constants matters.
 */
package unnamed;

public enum OverrideState {
    Inherit,

    Set,

    Disable,

    Enable;

    /**
     * Cached because values() returns a new array on every call.
     */
    private static final OverrideState[] allValues = values();

    public static OverrideState fromOrdinal(int ordinal, OverrideState fallback) {
        return EnumUtils.getByOrdinalOr(allValues, ordinal, fallback);
    }

}
