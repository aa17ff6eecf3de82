/*
 * Two directions. The values array is cached once because values() returns a new copy on each
 * call.
 */
package de.torrino.ac.database;

import unnamed.EnumUtils;

public enum FlowDirection {
  Downwards,
  Upwards,
  ;
  private static final FlowDirection[] cachedValues = values();

  public static FlowDirection fromIndexOr(int i, FlowDirection defaultValue) {
    return EnumUtils.getByOrdinalOr(cachedValues, i, defaultValue);
  }
}
