package de.torrino.ac.io.plot;

import de.torrino.ac.db.LineCaps;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

public enum PlotLineCaps {
    /**
     * as defined in LineCaps
     */
    Flat(LineCaps.Flat),
    /**
     * as defined in LineCaps
     */
    Square(LineCaps.Square),
    /**
     * as defined in LineCaps
     */
    Round(LineCaps.Round),
    /**
     * as defined in LineCaps
     */
    Angle(LineCaps.Angle),
    /**
     * use object properties, no equivalent LineCaps
     */
    ByObject,
    ;

    @Nullable
    private final LineCaps equivalentLineCaps;

    private static final PlotLineCaps[] VALUES = values();

    PlotLineCaps(@Nullable LineCaps equivalentLineCaps) {
        this.equivalentLineCaps = equivalentLineCaps;
    }

    PlotLineCaps() {
        this(null);
    }

    /**
     * Returns the equivalent {@code lineCaps}, if any.
     *
     * @return a LineCaps, perhaps {@code null}
     */
    @Nullable
    public LineCaps getEquivalentStandardLineCaps() {
        return equivalentLineCaps;
    }

    @Nullable
    public static PlotLineCaps fromInternal(int value) {
        // Stored values are plain ordinals, so Flat is 0 and ByObject is 4; other values give
        // null.
        return Enums.getEnumFromOrdinal(VALUES, value);
    }

    @NotNull
    public static PlotLineCaps fromInternal(int value, @NotNull PlotLineCaps defaultValue) {
        return Enums.getEnumFromOrdinal(VALUES, value, defaultValue);
    }
}
