package de.torrino.ac.database;

/**
 * Writes the owner's field directly, with no change event and no registration.
 */
class ImageDefSetter implements Setter<RasterImageDef> {
    final ImageBase owner;

    ImageDefSetter(ImageBase owner) {
        this.owner = owner;
    }

    @Override
    public void accept(RasterImageDef value) {
        owner.imageDef = value;
    }
}
