package de.torrino.ac.database;

/**
 * Unlike OptionalTextStyleSetter, this also stores a null style.
 */
class TableTextStyleSetter implements ObjectReceiver<TextStyle> {

    // -!-!-!- Properties -!-!-!-

    final
    MultiLeader owner;

    // -!-!-!- Constructors -!-!-!-

    TableTextStyleSetter(final MultiLeader target) {
        this.owner = target;
    }

    @Override
    public void receive(TextStyle style) {
        // Assigns directly, so a null style overwrites any previous one.
        owner.textStyle = style;
    }
}
