package de.torrino.ac.database;

/**
 * {@link Setter} for {@link Dimension2#style}.
 */
class StyleSetter2 implements ObjectReceiver<DimStyle> {
  final Dimension2 owner;

  StyleSetter2(Dimension2 owner) {
    this.owner = owner;
  }

  @Override
  public void receive(DimStyle style) {
    // Writes the field directly, bypassing setStyle.
    owner.style = style;
  }
}
