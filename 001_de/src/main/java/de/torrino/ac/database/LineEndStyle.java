/*
 * Line end cap styles, looked up by ordinal with a fallback value.
 */
package de.torrino.ac.database;

import unnamed.EnumUtils;

public enum LineEndStyle {
  Flat,
  Round,
  Angle,
  Square;

  /**
   * Cached once, because values() builds a new array on every call.
   */
  private static final LineEndStyle[] VALUES = values();

  public static LineEndStyle fromIndex(int index, LineEndStyle defaultValue) {
    return EnumUtils.getByOrdinalOr(VALUES, index, defaultValue);
  }
}
