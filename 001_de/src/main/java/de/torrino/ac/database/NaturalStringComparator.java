/*
 * A raw comparator for strings. When both strings start with a digit, it compares the numbers
 * formed from all their digits. On equal numbers, or otherwise, it compares case-insensitively.
 */
package de.torrino.ac.database;

import java.util.Comparator;

final class NaturalStringComparator implements Comparator
{
    private int extractNumber(String s)
    {
        int result = 0;
        final int sLen = s.length();
        for (int i = 0; i < sLen; ++i)
        {
            final char ch = s.charAt(i);
            if (Character.isDigit(ch))
            {
                // Digits anywhere in the string join into one number, so "1a2" yields 12. Very
                // long digit runs wrap int silently.
                result = 10 * result + (ch - '0');
            }
        }
        return result;
    }

    public int compareNatural(String s1, String s2)
    {
        // numeric comparison only if both strings start with a digit
        if (!s1.isEmpty() && Character.isDigit(s1.charAt(0)) &&
            !s2.isEmpty() && Character.isDigit(s2.charAt(0)))
        {
            // For "10b" against "9a", 10 - 9 = 1, so "10b" sorts after "9a". For "2x" against
            // "02x" the numbers match, and the text comparison decides.
            final int diff = extractNumber(s1) - extractNumber(s2);
            if (diff != 0)
            {
                return diff;
            }
        }
        return s1.compareToIgnoreCase(s2);
    }

    @Override
    public int compare(Object o1, Object o2)
    {
        return compareNatural((String) o1, (String) o2);
    }
}
