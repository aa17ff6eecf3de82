package de.torrino.ac.database;

class MlineStyleSetter implements ObjectReceiver<MlineStyle> {

    final MultiLeaderGroup owner;

    MlineStyleSetter(MultiLeaderGroup owner) {
        this.owner = owner;
    }

    @Override
    public void receive(MlineStyle e) {
        // Writes the field directly, so no style change event fires.
        owner.style = e;
    }
}
