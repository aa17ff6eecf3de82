package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;
import de.torrino.util.debug.Debug;

/**
 * Constant order matches the internal codes 0 to 4 used by fromInternal.
 */
public enum HorizontalDimensionTextPosition {

    AboveLineCentered,  // above, center justified
    AboveLineNext1,     // above, next to 1st extension line
    AboveLineNext2,     // above, next to 2nd extension line
    AboveCentered1,     // above, centered over 1st extension line
    AboveCentered2;     // above, centered over 2nd extension line

    public static final HorizontalDimensionTextPosition DEFAULT = AboveLineCentered;

    @Nullable
    public static HorizontalDimensionTextPosition fromInternal(final int oo) {
        // Calls values() each time, which builds a new array per lookup.
        return Enums.getEnumFromOrdinal(values(), oo);
    }

    @NotNull
    public static HorizontalDimensionTextPosition fromInternal(final int oo, @NotNull final HorizontalDimensionTextPosition defaultValue) {
        // Out-of-range codes log a warning before the default is returned, unlike the other enums
        // here.
        final HorizontalDimensionTextPosition position = fromInternal(oo);
        if (position == null) {
            Debug.warn("Unknown enum value for HorizontalDimensionTextPosition : %0!", oo);
            return defaultValue;
        }
        return position;
    }
}
