package de.torrino.util;

import de.torrino.annotation.NotNull;

/**
 * Iterator over the Unicode code points of a string, similar to {@link java.text.CharacterIterator}
 * but combining surrogate pairs. The end is signaled by {@code -1}.
 */
public class StringCodePointIterator {

    private final String string;
    /** Char index of the current code point. */
    private int index;

    /**
     * @param string string to iterate, positioned on its first code point
     */
    public StringCodePointIterator(@NotNull String string) {
        this.string = string;
    }

    /**
     * Go to the first code point.
     * @return first code point, or {@code -1} for an empty string
     */
    public int first() {
        index = 0;
        return current();
    }

    /**
     * @return current code point, or {@code -1} at the end
     */
    public int current() {
        // At the end this gives -1, never an exception. A lone surrogate char is returned as its
        // own code point.
        return index < string.length() ? string.codePointAt(index) : -1;
    }

    /**
     * Go to the next code point.
     * @return next code point, or {@code -1} at the end
     */
    public int next() {
        if (index < string.length()) {
            // Step over both chars of a surrogate pair, so index always sits on a code point
            // start. At the end index stays put, and next keeps returning -1.
            index += Character.charCount(string.codePointAt(index));
        }
        return current();
    }
}
