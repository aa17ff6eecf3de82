package de.torrino.ac.db;

import de.torrino.annotation.NotNull;

/**
 * This is a simple interface to get a I18n tag.
 */
public interface SimpleI18nTagProvider
{
  /**
   * Gets the string tag.
   *
   * @return the tag
   */
  @NotNull
  String getI18nTag();
}
