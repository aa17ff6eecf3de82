package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;

/**
 * An enum specifying the file formats that can be used in a drawing
 */
public enum FileFormat
{
    /** Unknown file format */
    Unknown,
    /** AutoCAD binary file format */
    Dwg,
    /** AutoCAD text file format */
    Dxf,
    /** AutoCAD web file format */
    Dwf;

    /**
     * Cached because values() returns a new array on every call.
     */
    private static final FileFormat[] VALUES = values();

    /**
     * Gets a file format from its internal value
     * @param i the value
     * @return the file format, or {@code null} if not found
     */
    @Nullable
    public static FileFormat fromInternal(int i)
    {
        // The internal value is the ordinal (Unknown 0, Dwg 1, Dxf 2, Dwf 3). Reordering the
        // constants changes the mapping.
        return Enums.getEnumFromOrdinal(VALUES, i);
    }

    /**
     * Gets a file format from its internal value
     * @param i the value
     * @param def a default
     * @return the file format, or <var>def</var> if not found
     */
    @NotNull
    public static FileFormat fromInternal(int i, @NotNull FileFormat def)
    {
        // Same as fromInternal(int), but returns def when the value has no constant.
        return Enums.getEnumFromOrdinal(VALUES, i, def);
    }
}
