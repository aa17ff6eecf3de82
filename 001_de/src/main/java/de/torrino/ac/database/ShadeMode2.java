package de.torrino.ac.database;

import unnamed.EnumUtils;

/**
 * Class ShadeMode2
 *
 */

public enum ShadeMode2
{
  //================================================
  // Constants
  //================================================
  ShadeFacesAndEdges,
  ShadeFacesNoEdges,
  ShadeEdgesNoFaces,
  FlatFacesNoEdges;

  /**
   * Cached because values() makes a new array on each call.
   */
  private static final ShadeMode2[] VALUES = values();

  //================================================
  // Methods
  //================================================
  public static ShadeMode2 fromCode(short aCode, ShadeMode2 aDefault)
  {
    // Codes are ordinals 0 to 3 in declaration order, so reordering the constants changes
    // decoding. Other codes give aDefault.
    return EnumUtils.getByOrdinalOr(VALUES, aCode, aDefault);
  }




}//ShadeMode2
