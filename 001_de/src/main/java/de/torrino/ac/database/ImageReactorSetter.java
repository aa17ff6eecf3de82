/*
 * Assigns a received reactor straight to the owner's field, skipping setImageDefReactor's reactor
 * registration and event.
 */
package de.torrino.ac.database;

class ImageReactorSetter implements ObjectReceiver<ImageDefReactor> {
    final ImageBase owner;

    ImageReactorSetter(ImageBase owner) {
        this.owner = owner;
    }

    @Override
    public void receive(ImageDefReactor value) {
        owner.imageDefReactor = value;
    }
}
