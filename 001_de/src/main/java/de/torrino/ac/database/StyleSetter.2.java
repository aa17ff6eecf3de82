package de.torrino.ac.database;

class StyleSetter implements Setter<MlineStyle> {

    final MultiLeaderGroup owner;

    StyleSetter(MultiLeaderGroup owner) {
        this.owner = owner;
    }

    @Override
    public void accept(MlineStyle e) {
        // Writes the field directly, so no style change event fires.
        owner.style = e;
    }
}
