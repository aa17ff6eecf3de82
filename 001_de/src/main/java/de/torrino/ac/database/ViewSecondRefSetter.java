package de.torrino.ac.database;

/** Stores the copied background reference in a view. */
class ViewSecondRefSetter implements ObjectReceiver<Ucs> {
    final ViewTableRecord target;

    ViewSecondRefSetter( ViewTableRecord target ) {
        this.target = target;
    }

    @Override
    public void receive( Ucs ucs ) {
        target.backgroundRef = ucs;
    }
}
