package de.torrino.ac.database;

/**
 * The FileFormat enum - represents different file formats
 */
public enum FileFormat
{
    Unknown,
    Dwg,
    Dxf,
    ;

    /**
     * Cached because values() returns a new array on every call.
     */
    private static final FileFormat[] VALUES = values();
}
