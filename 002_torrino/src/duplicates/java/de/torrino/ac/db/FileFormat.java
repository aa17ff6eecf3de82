/*
 * Lists the file formats of a drawing and maps stored integers back to constants through VALUES, a
 * cached array in declaration order, so reordering the constants changes which number maps to
 * which.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

/**
 * File format of the drawing.
 *
 */
public enum FileFormat {

    Unknown,
    Dwg,
    Dxf,
    Dwf;

    private static final FileFormat[] VALUES = values();

    @Nullable
    public static FileFormat fromInternal(final int oo) {
        return Enums.getEnumFromOrdinal(VALUES, oo);
    }

    @NotNull
    public static FileFormat fromInternal(final int oo, @NotNull final FileFormat defaultValue) {
        return Enums.getEnumFromOrdinal(VALUES, oo, defaultValue);
    }
}
