package de.torrino.ac.database;

import java.util.Comparator;

/**
 * This ordering compares stream names from an OLE compound file directory.
 */
final class OleStreamComparator implements Comparator {

    // Sorting logic, with priorities:
    // - /\x0002OlePres* first, sorted by name
    // - /\x0001Ole10Native
    // - /Package
    // - /CONTENT*
    // ... then all the rest
    public int compareStreamNames(final String s1, final String s2) {
        final boolean s1IsOlePres = s1.startsWith("/\u0002OlePres");
        final boolean s2IsOlePres = s2.startsWith("/\u0002OlePres");
        // Let OlePres names come first, and let the
        // other elements follow.
        if (!s1IsOlePres && !s2IsOlePres) {
            final boolean s1IsOle10Native = "/\u0001Ole10Native".equals(s1);
            final boolean s2IsOle10Native = "/\u0001Ole10Native".equals(s2);
            if (!s1IsOle10Native && !s2IsOle10Native) {
                // Find package data next
                final boolean s1IsPackage = "/Package".equals(s1);
                final boolean s2IsPackage = "/Package".equals(s2);
                if (!s1IsPackage && !s2IsPackage) {
                    // Find CONTENT streams next
                    final boolean s1IsOdf = s1.startsWith("/CONTENT");
                    final boolean s2IsOdf = s2.startsWith("/CONTENT");
                    if (s1IsOdf || s2IsOdf) {
                        return s1IsOdf ? (s2IsOdf? s1.compareTo(s2) : -1) : 1;
                    }
                    return s1.compareTo(s2);
                }
                {
                    return s1IsPackage ? (s2IsPackage? 0 : -1) : 1;
                }
            }
            {
                return s1IsOle10Native ? (s2IsOle10Native? 0 : -1) : 1;
            }
        }
        {
            return s1IsOlePres ? (s2IsOlePres? s1.compareTo(s2) : -1) : 1;
        }
    }

    @Override
    public int compare(final Object a1, final Object a2) {
        return compareStreamNames((String) a1, (String) a2);
    }

}
