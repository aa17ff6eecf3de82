/*
 * Maps an index to a character; the default method treats the value 0xFFFF as no character and
 * substitutes the given default.
 */
package de.torrino.ac.db;

/**
 * Resolves a character for some index.
 *
 */
@FunctionalInterface
public interface IndexedCharacterResolver {

    char getCharacterForIndex(final int index);

    default char getCharacterForIndex(final int index, final char defaultCharacter) {
        final char c = getCharacterForIndex(index);
        return c != (char)0xFFFF ? c : defaultCharacter;
    }
}
