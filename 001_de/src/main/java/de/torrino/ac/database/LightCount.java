package de.torrino.ac.database;

import unnamed.EnumUtils;

/**
 * Class LightCount
 *
 */

public enum LightCount
{
  //================================================
  // Constants
  //================================================
  OneDistantLight,
  TwoDistantLights;

  /**
   * Cached so fromCode does not copy the values array on each call.
   */
  private static final LightCount[] VALUES = values();

  //================================================
  // Methods
  //================================================
  public static LightCount fromCode(int aCode)
  {
    // Codes are ordinals also written by ViewportShading, so the constant order must stay fixed.
    // Unknown codes give OneDistantLight.
    return EnumUtils.getByOrdinalOr(VALUES, aCode, OneDistantLight);
  }


}//LightCount
