package de.torrino.ac.database;

/**
 * Unlike OptionalLinetypeSetter, this also stores a null style.
 */
class LinetypeSetter2 implements ObjectReceiver<TextStyle> {

    // -!-!-!- Properties -!-!-!-

    final
    Table owner;

    // -!-!-!- Constructors -!-!-!-

    LinetypeSetter2(final Table target) {
        this.owner = target;
    }

    @Override
    public void receive(TextStyle style) {
        owner.textStyle = style;
    }
}
