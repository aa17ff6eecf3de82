/*
 * Read callback that stores a later-resolved handle as the default entry of the dictionary it was
 * built for.
 */
package de.torrino.ac.database;

import unnamed.ObjectResolver;

class DefaultEntryResolver implements ObjectResolver {

    final DictionaryWithDefault owner;

    DefaultEntryResolver(DictionaryWithDefault owner) {
        this.owner = owner;
    }

    @Override
    public void resolve(Handle handle) {
        owner.defaultEntry = handle;
    }
}
