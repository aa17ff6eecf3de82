/*
 * Pairs a text source with the range where the search term was found in its text; both are fixed
 * at construction.
 */
package de.torrino.ac.view.swing;

import unnamed.TextRange;
import unnamed.TextSource;

/**
 * A match of a search term.
 *
 */
public class SearchMatch {

  SearchMatch(final TextSource item, final TextRange range) {
    this.item = item;
    this.range = range;
  }

  public TextSource getItem() {
    return item;
  }
  public TextRange getRange() {
    return range;
  }

  private final TextSource item;
  private final TextRange range;
}
