/*
 * Stores a received image definition straight into the owner's field, without setImageDef's change
 * event.
 */
package de.torrino.ac.database;

class ImageDefSetter implements ObjectReceiver<RasterImageDef> {
    final ImageBase owner;

    ImageDefSetter(ImageBase owner) {
        this.owner = owner;
    }

    @Override
    public void receive(RasterImageDef value) {
        owner.imageDef = value;
    }
}
