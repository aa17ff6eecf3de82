package de.torrino.ac.database;

/**
 * Unlike OptionalLinetypeSetter, this also stores a null style.
 */
class LinetypeSetter2 implements ValueConsumer<TextStyle> {

    // -!-!-!- Properties -!-!-!-

    final
    Table owner;

    // -!-!-!- Constructors -!-!-!-

    LinetypeSetter2(final Table target) {
        this.owner = target;
    }

    @Override
    public void accept(TextStyle style) {
        owner.textStyle = style;
    }
}
