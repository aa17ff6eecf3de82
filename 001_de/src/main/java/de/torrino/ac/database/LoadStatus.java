/*
 * Outcomes of an image load; the status stays Unknown until LoadedImage or its ImageLoadTask sets
 * a result.
 */
package de.torrino.ac.database;

public enum LoadStatus {
    Unknown,
    Okay,
    SizeMismatch,
    LocationUnknown,
    UnsupportedFormat
}
