/*
 * Copy callback that points the owning dictionary's default entry at the new handle and ignores
 * the old one.
 */
package de.torrino.ac.database;

class DefaultEntryUpdater implements ObjectCopier {

    final DictionaryWithDefault owner;

    DefaultEntryUpdater(DictionaryWithDefault owner) {
        this.owner = owner;
    }

    @Override
    public void copyTo(final Handle oldHandle, final Handle newHandle) {
        owner.defaultEntry = newHandle;
    }
}
