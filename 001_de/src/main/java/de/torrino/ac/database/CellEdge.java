/*
 * Defines the four cell edges as bit flags. Each constant passes its index to CodecRegistry.of to
 * build the delegate that answers isSubsetOf, and, and or. It also keeps three codes, which are
 * narrowed to short. NONE and ALL are 16-bit flag sets. fromIndex turns a 16-bit mask into a flag
 * set, which is how TableCell reads its border and grid-override groups.
 */
package de.torrino.ac.database;

import unnamed.BitField;
import unnamed.BitSetOperations;
import unnamed.CodecRegistry;
import unnamed.EnumFlags;

public enum CellEdge implements BitSetOperations {
  Top   (0, 69, 279, 289),
  Right (1, 65, 275, 285),
  Bottom(2, 66, 276, 286),
  Left  (3, 68, 278, 288),
  ;

  private final BitSetOperations delegate;
  private final short code;
  private final short altCode;
  private final short extraCode;

  public static final EnumFlags<CellEdge> NONE = EnumFlags.EMPTY_16.cast(CellEdge.class);
  public static final EnumFlags<CellEdge> ALL = EnumFlags.ofElementsInterned16(CellEdge.values());


  /**
   * The three codes are cast to short, so a value outside the short range would wrap silently.
   * Every value listed here fits.
   */
  CellEdge(int i, int code, int altCode, int extraCode) {
    this.delegate = CodecRegistry.of(i);
    this.code = (short)code;
    this.altCode = (short)altCode;
    this.extraCode = (short)extraCode;
  }

  public short getCode() {
    return code;
  }

  public short getAltCode() {
    return altCode;
  }

  public short getExtraCode() {
    return extraCode;
  }

  @Override
  public boolean isSubsetOf(BitField bits) {
    return delegate.isSubsetOf(bits);
  }

  @Override
  public BitField and(BitField flags) {
    return delegate.and(flags);
  }

  @Override
  public BitField or(BitField flags) {
    return delegate.or(flags);
  }

  public static EnumFlags<CellEdge> fromIndex(int i) {
    return EnumFlags.fromShort(i, CellEdge.class);
  }
}
