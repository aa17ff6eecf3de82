/*
 * Resolves a deferred reference by storing the looked-up RasterImageDef in the owning image's
 * imageDef field.
 */
package de.torrino.ac.database;

import unnamed.ObjectResolver;

class ImageDefLoader implements ObjectResolver {
    final ImageBase owner;

    ImageDefLoader(ImageBase owner) {
        this.owner = owner;
    }

    @Override
    public void resolve(Handle handle) {
        owner.imageDef = handle.getObject(RasterImageDef.class);
    }
}
