/*
 * Four shadow behaviours; fromCode maps an int code to a constant by its ordinal, with theDefault
 * as the fallback.
 */
package de.torrino.ac.database;

import unnamed.EnumUtils;

/**
 * Class ShadowMode
 *
 */

public enum ShadowMode
{
  //================================================
  // Constants
  //================================================
  CastsAndReceivesShadows,
  /**
   * Codes are ordinals, so reordering these constants changes how codes read.
   */
  CastsShadows,
  ReceivesShadows,
  IgnoresShadows;

  private static final ShadowMode[] VALUES = values();
  //================================================
  // Methods
  //================================================
  public static ShadowMode fromCode(int aCode, ShadowMode theDefault)
  {
    return EnumUtils.getByOrdinalOr(VALUES, aCode, theDefault);
  }


}//ShadowMode
