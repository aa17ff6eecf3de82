/*
 * Resolves a deferred handle to an ImageDefReactor and stores it directly in the owner's reactor
 * field.
 */
package de.torrino.ac.database;

import unnamed.ObjectResolver;

class ImageReactorLoader implements ObjectResolver {
    final ImageBase owner;

    ImageReactorLoader(ImageBase owner) {
        this.owner = owner;
    }

    @Override
    public void resolve(Handle handle) {
        owner.imageDefReactor = handle.getObject(ImageDefReactor.class);
    }
}
