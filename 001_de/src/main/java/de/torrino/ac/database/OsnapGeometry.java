package de.torrino.ac.database;

import unnamed.EnumUtils;

/**
 * The geometric places where a dimension may be attached.
 */
public enum OsnapGeometry {

  /** Attached to a point. */
  Vertex,

  /** Attached to an edge. */
  Edge,

  /** Attached to a face. */
  Face;

  /**
   * Cached once, since values() returns a new array on each call.
   */
  private static final OsnapGeometry[] VALUES = values();

  /**
   * Get a <code>OsnapGeometry</code> for a code.
   *
   * @param code     the code
   * @param fallback the fallback
   * @return {@code code} as <code>OsnapGeometry</code> or the {@code fallback} if {@code code} is invalid
   */
  public static OsnapGeometry fromIndex(final int code, final OsnapGeometry fallback) {
    return EnumUtils.getByOrdinalOr(VALUES, code, fallback);
  }
}
