/*
 * Sorts font entries alphabetically by name, ignoring case.
 */
package de.torrino.ac.view.swing;

import de.torrino.ac.fonts.FontEntry;

import java.util.Comparator;

/**
 * Compares two fonts by their name.
 */
final class FontNameComparator implements Comparator {
    public int compareFonts(FontEntry font1, FontEntry font2) {
        // For example, "arial" and "Arial" compare as equal, and "Arial" sorts before "courier".
        return font1.getName().compareToIgnoreCase(font2.getName());
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareFonts((FontEntry) o1, (FontEntry) o2);
    }
}
