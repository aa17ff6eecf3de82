/*
 * Two save modes whose ordinals are their codes; fromCode maps a short code to a constant by
 * ordinal, with aDefault as the fallback.
 */
package de.torrino.ac.database;

import unnamed.EnumUtils;

/**
 * Class SaveMode
 *
 */

public enum SaveMode
{
  //================================================
  // Constants
  //================================================
  Discard,
  Save;

  private static final SaveMode[] VALUES = values();

  //================================================
  // Methods
  //================================================
  public static SaveMode fromCode(short aCode, SaveMode aDefault)
  {
    return EnumUtils.getByOrdinalOr(VALUES, aCode, aDefault);
  }


}//SaveMode
