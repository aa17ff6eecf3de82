package de.torrino.ac.database;

/** Stores the copied background reference in a view. */
class ViewSecondRefSetter implements CopyCallback<Ucs> {
    final ViewTableRecord target;

    ViewSecondRefSetter( ViewTableRecord target ) {
        this.target = target;
    }

    @Override
    public void copied( Ucs ucs ) {
        target.backgroundRef = ucs;
    }
}
