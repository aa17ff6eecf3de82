/*
 * Read callback that sets the given DimAssoc's owner to the handle once the context resolves it.
 */
package de.torrino.ac.database;

import unnamed.ObjectResolver;

class DimAssocResolver implements ObjectResolver {

    final DimAssoc owner;

    DimAssocResolver(DimAssoc owner) {
        this.owner = owner;
    }

    @Override
    public void resolve(Handle handle) {
        owner.owner = handle;
    }
}
