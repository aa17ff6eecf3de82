package unnamed;

import de.torrino.util.debug.Debug;

public class EnumUtils {

    public static <E> E getByOrdinal(final E[] values, final int ordinal) {
        // Any out-of-range ordinal, negative ones included, yields null instead of throwing.
        if ((ordinal >= 0) && (ordinal < values.length)) {
            return values[ordinal];
        }
        return null;
    }

    /**
     * Retrieves the {@code E} at index {@code ordinal} from {@code E[] values},
     * or the fallback value {@code fallback} if there is none.
     *
     * @param values enum values
     * @param ordinal index
     * @param fallback fallback value
     * @param <E> element type
     * @return the {@code E}
     */
    public static <E> E getByOrdinalOr(final E[] values, final int ordinal, E fallback) {
        final E result = getByOrdinal(values, ordinal);
        // A null stored at a valid index also leads to the fallback.
        if (result == null) {
            Debug.c("Fixing non-matched enum ordinal %0 to %1", ordinal, fallback);
            return fallback;
        }

        return result;
    }

}
