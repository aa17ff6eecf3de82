/*
 * Copy callback that sets the given DimAssoc's owner to the handle of the copied owner object.
 */
package de.torrino.ac.database;

class DimAssocUpdater implements ObjectCopier {

    final DimAssoc owner;

    DimAssocUpdater(DimAssoc owner) {
        this.owner = owner;
    }

    @Override
    public void copyTo(final Handle oldHandle, final Handle newHandle) {
        owner.owner = newHandle;
    }
}
