/*
 * Receives the block resolved for a copied dimension and writes it straight into the owner's
 * block3 field.
 */
package de.torrino.ac.database;

/**
 * {@link Setter} for {@link Dimension#block3}.
 */
class DimensionBlockSetter implements ObjectReceiver<Block> {
  final Dimension owner;

  DimensionBlockSetter(Dimension owner) {
    this.owner = owner;
  }

  @Override
  public void receive(Block block) {
    owner.block3 = block;
  }
}
