package de.torrino.ac.database;

import unnamed.BitField;
import unnamed.BitSetOperations;
import unnamed.CodecRegistry;
import unnamed.EnumFlags;

/**
 * Flags for snapping to important points within entities.
 */
public enum SnapPoint implements BitSetOperations {

  /** Snap-point: end point. */
  EndPoint(0),
  /** Snap-point: mid point. */
  MidPoint(1),
  /** Snap-point: center point. */
  CenterPoint(2),
  /** Snap-point: single point. */
  SinglePoint(3),
  /** Snap-point: quadrant point. */
  QuadrantPoint(4),
  /** Snap-point: intersection. */
  IntersectionPoint(5),
  /** Snap-point: insertion point. */
  InsertionPoint(6),
  /** Snap-point: perpendicular point. */
  PerpendicularPoint(7),
  /** Snap-point: tangent point. */
  TangentPoint(8),
  /** Snap-point: nearest point. */
  NearestPoint(9),
  /** Snap-point: quick snap. */
  QuickSnap(10);

  /** Empty set of snap points. */
  public static final EnumFlags<SnapPoint> snapSet = EnumFlags.fromShort(0, SnapPoint.class);

  /** Set of all snap points. */
  public static final EnumFlags<SnapPoint> allSnaps = EnumFlags.ofElements16(SnapPoint.values());

  /** The state of the single flag. */
  private final BitSetOperations fBits;

  /**
   * Constructs a new enumerated type with a single flag.
   *
   * @param bitNo  bit number
   */
  SnapPoint(final int bitNo) {
    // Each constant holds one bit, so the bit numbers must stay unique and match the stored flag
    // values.
    fBits = CodecRegistry.of(bitNo);
  }

  /**
   * Set operations are delegated to this constant's single bit.
   */
  @Override
  public boolean isSubsetOf(final BitField other) { return fBits.isSubsetOf(other); }

  @Override
  public BitField and(final BitField other) { return fBits.and(other); }

  @Override
  public BitField or(final BitField other) { return fBits.or(other); }

  /**
   * Converts a numeric value to a combined snap flag value.
   *
   * @param value  numeric value
   * @return combined snap flags
   */
  public static EnumFlags<SnapPoint> fromValue(final int value) {
    // Each set bit of the value selects the constant with that bit number, e.g. 5 gives EndPoint
    // and CenterPoint.
    return EnumFlags.fromShort(value, SnapPoint.class);
  }

}
