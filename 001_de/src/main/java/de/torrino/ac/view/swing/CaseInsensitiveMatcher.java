/*
 * Finds the search term regardless of case by lowering both strings before the plain search from
 * the given start position.
 */
package de.torrino.ac.view.swing;

import unnamed.TextRange;

final class CaseInsensitiveMatcher implements SearchMatcher {

  @Override
  public TextRange findMatch(final String text, final String searchText, final int start) {
    return TextRange.find(text.toLowerCase(), searchText.toLowerCase(), start);
  }

}
