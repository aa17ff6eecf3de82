/*
 * Receives a multileader style and stores it as the multileader's style object, replacing the
 * previous one.
 */
package de.torrino.ac.database;

class StyleSetter implements ObjectReceiver<MLeaderStyle> {

    // -!-!-!- Properties -!-!-!-

    final
    MultiLeader owner;

    // -!-!-!- Constructors -!-!-!-

    StyleSetter(final MultiLeader target) {
        this.owner = target;
    }

    @Override
    public void receive(MLeaderStyle w) {
        owner.styleObject = w;
    }
}
