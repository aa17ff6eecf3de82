/*
 * Lists the horizontal text alignments, each carrying an I18n key that getDisplayName translates
 * on every call; fromIndex maps an ordinal to a constant, with Left as the fallback.
 */
package de.torrino.ac.database;

import de.torrino.i18n.I18n;

import unnamed.EnumUtils;

/**
 * Class HAlign
 *
 */

public enum HAlign
{
  //================================================
  // Constants
  //================================================
  Left("valTEXT_H_LEFT"),
  Center("valTEXT_H_CENTER"),
  Right("valTEXT_H_RIGHT"),
  Adjusted("valTEXT_H_ADJUST"),
  Middle("valTEXT_H_MID"),
  Fitted("valTEXT_H_FITTED");

  private final String key;
  HAlign(String aKey)
  {
    this.key = aKey;
  }

  public String getDisplayName()
  {
    return I18n.translate(this.key);
  }

  /**
   * Cached because values() builds a new array on each call.
   */
  private static final HAlign[] VALUES = HAlign.values();
  public static HAlign fromIndex(int i)
  {
    return EnumUtils.getByOrdinalOr(VALUES, i, Left);
  }


}//HAlign
