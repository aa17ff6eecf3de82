package de.torrino.ac.database;

class MlineStyleSetter implements Setter<MlineStyle> {

    final MultiLeaderGroup owner;

    MlineStyleSetter(MultiLeaderGroup owner) {
        this.owner = owner;
    }

    @Override
    public void accept(MlineStyle e) {
        // Writes the field directly, so no style change event fires.
        owner.style = e;
    }
}
