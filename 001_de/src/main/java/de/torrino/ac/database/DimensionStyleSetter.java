/*
 * Receives the style resolved for a copied dimension and writes it straight into the owner's style
 * field.
 */
package de.torrino.ac.database;

/**
 * {@link Setter} for {@link Dimension#style}.
 */
class DimensionStyleSetter implements ObjectReceiver<DimStyle> {
  final Dimension owner;

  DimensionStyleSetter(Dimension owner) {
    this.owner = owner;
  }

  @Override
  public void receive(DimStyle style) {
    owner.style = style;
  }
}
