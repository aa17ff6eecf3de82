/*
 * Orders the search key strings used by the title search.
 */
package de.torrino.ac.view.swing;

import java.util.Comparator;

class NumericPrefixComparator implements Comparator {
    final SearchTitleAction owner;

    NumericPrefixComparator(SearchTitleAction owner) {
        this.owner = owner;
    }

    /**
     * Each key is split on the panel's space pattern before comparing.
     */
    public int compareKeys(String s1, String s2) {
        final String[] tokens1 = DocumentTreePanel.spacePattern.split(s1);
        final String[] tokens2 = DocumentTreePanel.spacePattern.split(s2);
        // When both keys have a second token, the second token decides first, and only ties fall
        // through to the padded comparison.
        if (tokens1.length > 1 && tokens2.length > 1) {
            final int cmp = tokens1[1].compareTo(tokens2[1]);
            if (cmp != 0) {
                return cmp;
            }
        }
        // left-pad the leading token with zeros so numeric prefixes sort by value
        final String t1 = "0000000000000000".substring(Math.min(tokens1[0].length(), 16)) + s1;
        final String t2 = "0000000000000000".substring(Math.min(tokens2[0].length(), 16)) + s2;
        return t1.compareTo(t2);
    }

    public int compare(Object o1, Object o2) {
        return compareKeys((String) o1, (String) o2);
    }
}
