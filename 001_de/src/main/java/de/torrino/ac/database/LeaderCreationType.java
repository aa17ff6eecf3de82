/*
 * Names the ways a leader can be created, each with an i18n key for its label. It also looks up a
 * constant by its ordinal.
 */
package de.torrino.ac.database;

import de.torrino.i18n.I18n;
import unnamed.EnumUtils;

public enum LeaderCreationType {
  WithTextAnnotation("valLEADER_CREATED_WITH_TEXT_ANNOTATION"),
  WithToleranceAnnotation("valLEADER_CREATED_WITH_TOLERANCE_ANNOTATION"),
  WithBlockReferenceAnnotation("valLEADER_CREATED_WITH_TOLERANCE_ANNOTATION"),
  WithoutAnnotation("valLEADER_CREATED_WITHOUT_ANNOTATION"),
  ;

  private final String key;

  private LeaderCreationType(String key) {
    this.key = key;
  }

  public String getLabel() {
    return I18n.getString(key);
  }

  /**
   * Cached so that lookups do not make the new array that each values() call returns.
   */
  private static final LeaderCreationType[] VALUES=values();

  public static LeaderCreationType fromCode(int code) {
    // WithoutAnnotation is passed as the fallback for the code.
    return EnumUtils.getByOrdinalOr(VALUES, code, LeaderCreationType.WithoutAnnotation);
  }
}
