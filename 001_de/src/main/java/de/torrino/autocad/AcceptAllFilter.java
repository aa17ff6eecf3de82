/*
 * Predicate over message strings that accepts every input by always returning true.
 */
package de.torrino.autocad;

import unnamed.Predicate;

final class AcceptAllFilter implements Predicate<String> {
	@Override
	public boolean test(String message) {
		return true;
	}
}
