package de.torrino.ac.database;

/** Stores the copied camera reference in a view. */
class ViewFirstRefSetter implements ObjectReceiver<Ucs> {
    final ViewTableRecord target;

    ViewFirstRefSetter( ViewTableRecord target ) {
        this.target = target;
    }

    @Override
    public void receive( Ucs ucs ) {
        target.cameraRef = ucs;
    }
}
