package de.torrino.ac.database;

/**
 * Points the owning dictionary's default entry at the replacement handle after a copy.
 */
class DefaultEntryUpdater implements HandleListener {

    final DictionaryWithDefault owner;

    DefaultEntryUpdater(DictionaryWithDefault owner) {
        this.owner = owner;
    }

    @Override
    public void onEntryReplaced(final Handle oldHandle, final Handle newHandle) {
        owner.defaultEntry = newHandle;
    }
}
