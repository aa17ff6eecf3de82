/*
 * Finds the search term exactly as written, passing the text, term and start position straight to
 * the plain search.
 */
package de.torrino.ac.view.swing;

import unnamed.TextRange;

final class CaseSensitiveMatcher implements SearchMatcher {

  @Override
  public TextRange findMatch(final String text, final String searchText, final int start) {
    return TextRange.find(text, searchText, start);
  }

}
