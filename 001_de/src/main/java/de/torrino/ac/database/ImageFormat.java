package de.torrino.ac.database;

/**
 * The format of the preview image cached in an OLE object: a bitmap, a (enhanced) metafile, or none
 * that the viewer can read.
 */
public enum ImageFormat {
    BMP,
    WMF,
    /**
     * Unknown is also the format of the empty ImageData marker.
     */
    Unknown
}
