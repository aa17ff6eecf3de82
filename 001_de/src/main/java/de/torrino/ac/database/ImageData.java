package de.torrino.ac.database;

import unnamed.Color2;

/**
 * The preview image of an OLE object with its format; the empty instance marks an extraction
 * that found no usable image.
 */
class ImageData {
    final Color2 pictureData;
    final ImageFormat format;

    /**
     * The empty marker: no picture, format Unknown.
     */
    ImageData() {
        this(null, ImageFormat.Unknown);
    }

    /**
     * Both fields are final, so an instance always keeps the picture and format it was built with.
     */
    ImageData(Color2 pictureData, ImageFormat format) {
        this.pictureData = pictureData;
        this.format = format;
    }
}
