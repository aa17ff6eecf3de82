package de.torrino.ac.database;

/**
 * {@link Setter} for {@link Dimension2#block3}.
 */
class DimensionBlockSetter implements ObjectReceiver<Block> {
  final Dimension2 owner;

  DimensionBlockSetter(Dimension2 owner) {
    this.owner = owner;
  }

  @Override
  public void receive(Block block) {
    // Writes the field directly, bypassing setBlock3.
    owner.block3 = block;
  }
}
