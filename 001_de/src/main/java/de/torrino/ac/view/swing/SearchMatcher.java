package de.torrino.ac.view.swing;

import unnamed.TextRange;

/**
 * Methods for finding matches of a search term.
 *
 */
interface SearchMatcher {

  /**
   * Returns the first match at or after start, or null if there is none.
   */
  TextRange findMatch(String text, String searchText, int start);

}
