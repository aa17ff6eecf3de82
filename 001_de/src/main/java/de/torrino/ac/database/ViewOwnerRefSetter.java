package de.torrino.ac.database;

/** Stores the copied pending reference in a view. */
class ViewOwnerRefSetter implements ObjectCopier {
    final ViewTableRecord target;

    ViewOwnerRefSetter( ViewTableRecord target ) {
        this.target = target;
    }

    @Override
    public void copyTo(Handle oldValue, Handle handle) {
        target.pendingRef = handle;
    }
}
