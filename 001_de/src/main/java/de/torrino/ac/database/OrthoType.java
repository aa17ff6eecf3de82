package de.torrino.ac.database;

import unnamed.EnumUtils;

/**
 * Enumeration of Ortho Types.
 */
public enum OrthoType {
  /** No ortho type */
  None,
  /** A top ortho type */
  Top,
  /** A bottom ortho type */
  Bottom,
  /** A front ortho type */
  Front,
  /** A back ortho type */
  Back,
  /** A left ortho type */
  Left,
  /** A right ortho type */
  Right;

  /**
   * The values are cached once because values() builds a new array on every call.
   */
  private static final OrthoType[] allValues = values();

  /**
   * Returns the OrthoType for a given int value.
   * @param value the index
   * @return the ortho type for the index, with {@code None} as default
   */
  public static OrthoType fromIndex(int value) {
    // The ordinal is used as the index: 0 is None and 1..6 are Top..Right. Indexes outside the
    // array fall back to None.
    return EnumUtils.getByOrdinalOr(allValues, value, None);
  }
}
