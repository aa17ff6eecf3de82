package de.torrino.ac.database;

/** Stores the copied camera reference in a view. */
class ViewFirstRefSetter implements CopyCallback<Ucs> {
    final ViewTableRecord target;

    ViewFirstRefSetter( ViewTableRecord target ) {
        this.target = target;
    }

    @Override
    public void copied( Ucs ucs ) {
        target.cameraRef = ucs;
    }
}
