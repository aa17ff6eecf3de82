package de.torrino.ac.database;

/**
 * {@link ObjectSetListener} for {@link Block}s.
 */
class BlockListener implements ObjectSetListener<Block> {
  final Dimension owner;

  BlockListener(Dimension owner) {
    this.owner = owner;
  }

  @Override
  public void onAdded(ObjectSet<? extends Block> event, Block style) {
    // ignore here (the block may not be used)
  }

  @Override
  public void onRemoved(ObjectSet<? extends Block> event, Block style) {
    // Reacts only when the removed block is the exact one this dimension uses.
    if (style == owner.block3) {
      owner.removeFromOwner();
    }
  }

  @Override
  public void onReplaced(ObjectSet<? extends Block> event, Block oldStyle, Block style) {
    // ignore
  }

  @Override
  public Object getKey() {
    // Keyed by the owner, like DimensionStyleListener.
    return owner;
  }
}
