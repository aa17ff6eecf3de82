/*
 * Kinds of basic transformation a decomposition yields, each bound to one bit so a set of kinds
 * fits in a bit mask; every flag operation is forwarded to the bit flag obtained for that index.
 */
package de.torrino.trafo;

import de.torrino.annotation.NotNull;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

/**
 * The types of basic transformations a transformation can be decomposed into.
 */
public enum TransformFlags implements BitFlag {
  /**
   * Bit indices must stay distinct, or two kinds would share one bit.
   */
  Translation(0),
  Rotation(1),
  Scaling(2),
  Shearing(3),
  Projection(4);

  /** No basic transformation: the identity. */
  @NotNull
  public static final EnumBitMask<TransformFlags> NONE = EnumBitMask.NONE32.cast(TransformFlags.class);

  @NotNull
  private final BitFlag flag;

  TransformFlags(int bit) {
    this.flag = SimpleBitFlag.get(bit);
  }

  @Override
  public boolean isSetIn(@NotNull BitMask mask) {
    return flag.isSetIn(mask);
  }

  @NotNull
  @Override
  public BitMask setIn(@NotNull BitMask mask) {
    return flag.setIn(mask);
  }

  @NotNull
  @Override
  public BitMask clearIn(@NotNull BitMask mask) {
    return flag.clearIn(mask);
  }
}
