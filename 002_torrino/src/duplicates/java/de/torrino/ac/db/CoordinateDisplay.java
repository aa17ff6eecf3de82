/*
 * Lists coordinate display modes whose ordinal is the stored short value; a mode added in a later
 * version is written as a fallback ordinal for older versions.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcVersion;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

/**
 * Coordinate display modes.
 */
public enum CoordinateDisplay {
    LatestPoint,
    Absolute,
    Polar,
    Geographic(AcVersion.VERSION_ACAD_R13, 2);

    @Nullable
    private final AcVersion since;
    private final int fallback;

    private CoordinateDisplay(@NotNull AcVersion since, int fallback) {
        this.fallback = fallback;
        this.since = since;
    }

    private CoordinateDisplay() {
        this.fallback = 0;
        this.since = null;
    }

    /**
     * Example: Geographic has ordinal 3 and needs R13 or newer, so for an older version it yields
     * its fallback 2, which is Polar's ordinal.
     */
    short getValueFor(@NotNull AcVersion version) {
        if (isDefinedFor(version)) {
            return (short) ordinal();
        }
        return (short) fallback;
    }

    public boolean isDefinedFor(@NotNull AcVersion version) {
        return since == null || version.isSameOrNewer(since);
    }

    @Nullable
    public static CoordinateDisplay fromInternal(short value) {
        return Enums.getEnumFromOrdinal(VALUES, value);
    }

    @NotNull
    public static CoordinateDisplay fromInternal(short value, @NotNull CoordinateDisplay def) {
        return Enums.getEnumFromOrdinal(VALUES, value, def);
    }

    /**
     * Cached once so that ordinal lookups do not call values(), which returns a new array each
     * time.
     */
    private static final CoordinateDisplay[] VALUES = values();
}
