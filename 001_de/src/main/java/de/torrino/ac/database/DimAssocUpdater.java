package de.torrino.ac.database;

/**
 * Points the DIMASSOC's owner at the replacement handle after a copy.
 */
class DimAssocUpdater implements HandleListener {

    final DimAssoc owner;

    DimAssocUpdater(DimAssoc owner) {
        this.owner = owner;
    }

    @Override
    public void onEntryReplaced(final Handle oldHandle, final Handle newHandle) {
        owner.owner = newHandle;
    }
}
