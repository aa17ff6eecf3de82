package de.torrino.ac;

/**
 * The state of loading an external image.
 */
public enum ImageLoadState {
    /** Loading has not finished yet. */
    Unknown,
    /** The image was loaded. */
    Okay,
    /** The image file was not found. */
    LocationUnknown,
    /** The image file has a format which cannot be read. */
    UnsupportedFormat,
    /** An image was found, but its size does not match the stored size. */
    SizeMismatch
}
