/*
 * Formats a group value as its code right-aligned in four columns, a colon, and its value text,
 * with text over 270 characters cut short.
 */
package de.torrino.ac.view.swing;

import unnamed.Converter;
import unnamed.GroupValue;

/**
 * Formats a result entry for display.
 *
 */
final class EntryFormatter implements Converter<String, GroupValue> {
	
	@Override
	public String apply(GroupValue value) {
		String valueString = value.valueString();
		// Example: 300 characters become the first 256 plus " [+44 more chars]". Lengths from 257
		// to 270 are kept whole.
		if (valueString.length() > 270) {
			valueString = valueString.substring(0, 256) +
				String.format(" [+%d more chars]", valueString.length() - 256);
		}
		return String.format("%4d: %s", value.getGroupCode(), valueString);
	}
}
