/*
 * Line spacing with stored values 1 and 2. fromValue looks up index value minus one, so 2 gives
 * Double, and Single is passed as the fallback.
 */
package unnamed;

public enum LineSpacing {
    Single(1),
    Double(2);

    private final int value;

    LineSpacing(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static LineSpacing fromValue(int value) {
        return EnumUtils.getByOrdinalOr(values(), value - 1, Single);
    }

}
