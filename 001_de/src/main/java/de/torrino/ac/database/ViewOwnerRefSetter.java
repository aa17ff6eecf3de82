package de.torrino.ac.database;

/** Stores the copied pending reference in a view. */
class ViewOwnerRefSetter implements ReferenceCallback {
    final ViewTableRecord target;

    ViewOwnerRefSetter( ViewTableRecord target ) {
        this.target = target;
    }

    @Override
    public void referenceCopied( Handle oldValue, Handle handle ) {
        target.pendingRef = handle;
    }
}
