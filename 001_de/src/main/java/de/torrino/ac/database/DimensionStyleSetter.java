package de.torrino.ac.database;

/**
 * {@link Setter} for {@link Dimension2#style}.
 */
class DimensionStyleSetter implements ObjectReceiver<DimStyle> {
  final Dimension2 owner;

  DimensionStyleSetter(Dimension2 owner) {
    this.owner = owner;
  }

  @Override
  public void receive(DimStyle style) {
    // Writes the field directly, bypassing setStyle.
    owner.style = style;
  }
}
