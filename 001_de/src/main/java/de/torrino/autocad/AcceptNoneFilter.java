/*
 * Predicate over strings that rejects every input, so any confirmation it answers is declined.
 */
package de.torrino.autocad;

import unnamed.Predicate;

final class AcceptNoneFilter implements Predicate<String> {
	@Override
	public boolean test(String elementSource) {
		return false;
	}
}
