package unnamed;

/**
 * A single bit position in a {@link BitField}.
 * This class is immutable; its only property is the {@link #position} in the bit field.
 *
 * Instances for positions below 64 are cached and handed out by {@link #of(int)}.
 */
public final class CodecRegistry implements BitSetOperations {

  /** A cache for 64 CodecRegistrys. */
  private static final CodecRegistry CACHE[] = new CodecRegistry[64];

  /** Initialize the cache. */
  static {
    // Filled once at class load, so of() hands out shared instances for positions 0..63.
    for (int i=0; i<CACHE.length; i++) {
      CACHE[i] = new CodecRegistry(i);
    }
  }

  /** The position in a bitfield. */
  private final int position;

  /**
   *
   * @param pos must be non-negative.
   */
  private CodecRegistry(final int pos) {
    // Also reached from of() with a negative position, which therefore throws.
    if (pos<0) {
      throw new IllegalArgumentException("pos has to be non-negative!");
    }
    this.position = pos;
  }

  /* javadoc inherited */
  public boolean isSubsetOf(final BitField f) {
    return f.get(position);
  }

  /* javadoc inherited */
  public BitField and(final BitField f) {
    return f.set(position);
  }

  /* javadoc inherited */
  public BitField or(final BitField f) {
    return f.clear(position);
  }

  /**
   * Returns the instance for the specified position.
   * @param position the bit position.
   * @return a cached instance for positions below 64, otherwise a new one
   */
  public static CodecRegistry of(final int position) {
    // Positions 64 and above get a fresh instance on every call, so identity comparison holds only
    // below 64.
    if (position>=0 && position<CACHE.length) {
      return CACHE[position];
    }
    return new CodecRegistry(position);
  }
}
