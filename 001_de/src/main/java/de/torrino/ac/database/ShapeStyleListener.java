/*
 * Stores a text style delivered during copying directly into the owning shape's style field.
 */
package de.torrino.ac.database;

class ShapeStyleListener implements ObjectReceiver<TextStyle> {
    final ShapeSymbol owner;

    ShapeStyleListener(ShapeSymbol owner) {
        this.owner = owner;
    }

    @Override
    public void receive(TextStyle textStyle) {
        owner.textStyle = textStyle;
    }
}
