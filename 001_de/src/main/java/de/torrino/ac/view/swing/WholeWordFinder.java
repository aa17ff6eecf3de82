/*
 * Filters the delegate's matches and returns the first one whose neighboring characters on both
 * sides are not letters or digits, or null if there is none.
 */
package de.torrino.ac.view.swing;

import unnamed.TextRange;

/**
 * A {@link SearchMatcher} wrapper which only accepts whole-word matches.
 *
 */
class WholeWordFinder implements SearchMatcher {
	private final SearchMatcher delegate;

	WholeWordFinder(SearchMatcher delegate) {
		this.delegate = delegate;
	}

	@Override
	public TextRange findMatch(String text, String searchString, int skipChars) {
		TextRange result = delegate.findMatch(text, searchString, skipChars);
		// A null or empty result ends the search. A rejected match asks the delegate again with
		// that match's end as skipChars. Example: searching "cat" in "concat cat" rejects the hit
		// at 3 to 6, because 'n' comes before it, and then accepts the hit at 7.
		while (result != null && result.isNonEmpty()) {
			boolean match = true;
			if (result.getStart() > 0) {
				if (Character.isLetterOrDigit(text.charAt(result.getStart() - 1))) {
					match = false;
				}
			}
			if (result.getEnd() < text.length()) {
				if (Character.isLetterOrDigit(text.charAt(result.getEnd()))) {
					match = false;
				}
			}
			if (match) {
				return result;
			}
			result = delegate.findMatch(text, searchString, result.getEnd());
		}
		return null;
	}
}
