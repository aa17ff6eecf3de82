/*
 * Lists six kinds of data that can leak from a drawing. Each is tied to a bit position, a
 * localized label key, and a marker for whether it applies to DWG output. Set operations on a
 * single constant are delegated to a bit handler built from its position.
 */
package de.torrino.ac.database;

import de.torrino.i18n.I18n;
import unnamed.BitSetOperations;
import unnamed.BitField;
import unnamed.EnumFlags;
import unnamed.CodecRegistry;

public enum PrivacyLeakFlags implements BitSetOperations {
  Eed(0, true, "PrivacyLeakFlags.EED"),
  Name(1, false, "PrivacyLeakFlags.Name"),
  Text(2, true, "PrivacyLeakFlags.Text"),
  ComplexShape(3, false, "PrivacyLeakFlags.ComplexShape"),
  UserData(4, true, "PrivacyLeakFlags.UserData"),
  Path(5, true, "PrivacyLeakFlags.Path")
  ;

  public static final EnumFlags<PrivacyLeakFlags> ALL = EnumFlags.ofElements16(values());
  /**
   * Omits Eed and ComplexShape, so as a bit set it covers positions 1, 2, 4 and 5.
   */
  public static final EnumFlags<PrivacyLeakFlags> DEFAULT_LEAKS = EnumFlags.ofElements16(Name, Text, UserData, Path);
  public static final EnumFlags<PrivacyLeakFlags> EED_ONLY = EnumFlags.ofElements16(Eed);
  /**
   * Built from the same elements as ALL.
   */
  public static final EnumFlags<PrivacyLeakFlags> ALL_VALUES = EnumFlags.ofElements16(values());

  private final BitSetOperations bitHandler;
  private final String displayKey;
  /**
   * True for Eed, Text, UserData and Path; false for Name and ComplexShape.
   */
  private final boolean dwgFlag;

  private PrivacyLeakFlags(int pos, boolean dwgFlag, String key) {
    // pos is the bit index; for example, Path uses position 5.
    this.bitHandler = CodecRegistry.of(pos);
    this.dwgFlag = dwgFlag;
    this.displayKey = key;
  }

  public String getDisplayName() {
    return I18n.getString(displayKey);
  }

  public boolean isDwgFlag() {
    return dwgFlag;
  }

  @Override
  public boolean isSubsetOf(BitField other) {
    return this.bitHandler.isSubsetOf(other);
  }

  @Override
  public BitField and(BitField other) {
    return this.bitHandler.and(other);
  }

  @Override
  public BitField or(BitField other) {
    return this.bitHandler.or(other);
  }
}
