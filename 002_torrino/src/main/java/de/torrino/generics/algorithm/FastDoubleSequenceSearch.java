package de.torrino.generics.algorithm;

import de.torrino.annotation.NotNull;
import de.torrino.generics.DoubleIndexable;
import de.torrino.generics.ExpandableIntIndexable;
import de.torrino.generics.IntIndexable;
import de.torrino.generics.Primitives;

import java.util.Map;
import java.util.TreeMap;

/**
 * Efficient search of a term of {@code double}s in a sequence of {@code double}s.
 * <p/>
 * <p>
 * Notes:
 * <ul>
 * <li>This implementation is optimized for fast search and does not store the results</li>
 * <li>The search term must be immutable.</li>
 * <li>The search term is only copied as reference, so the object must be immutable.</li>
 * <li>The parameter {@code indexable} in the various {@code findNext()} methods (and their variants)
 * must have O(1)-access to get single elements.</li>
 * </ul>
 * </p>
 */
public class FastDoubleSequenceSearch {

    /**
     * The (immutable) search term.
     * Any changes would require to rebuild {@link #skipInfo}.
     */
    private final @NotNull DoubleIndexable term;

    /**
     * The skip information.
     * For each value it contains the negated indices at which the value appears in the search term,
     * the farthest one first.
     */
    private final @NotNull Map<Double, int[]> skipInfo = new TreeMap<Double, int[]>(Double::compare);

    //---- Constructors ------------------------------------------------------------------------------------------------------------

    /**
     * Standard constructor.
     * <p/>
     * Stores the reference to the search term and builds the skip information.
     */
    public FastDoubleSequenceSearch(final @NotNull DoubleIndexable searchTerm) {
        // The term is kept by reference, and the skip table is built from it only here.
        term = searchTerm;
        final int stLen = searchTerm.size();
        for (int termIndex = 0; termIndex < stLen; ++termIndex) {
            // Keys live in a TreeMap ordered by Double.compare. A NaN therefore finds the NaN
            // entry, while 0.0 and -0.0 are different keys.
            final Double value = searchTerm.get(termIndex);
            int[] oldSkipInfo = skipInfo.get(value);
            final int[] newSkipInfo;
            if (oldSkipInfo == null) {
                // Negated indices, farthest first. For example, term {1.5, 2.0, 1.5} gives 1.5 ->
                // {-2, 0} and 2.0 -> {-1}.
                newSkipInfo = new int[] {-termIndex};
            } else {
                final int oldLen = oldSkipInfo.length;
                newSkipInfo = new int[oldLen + 1];
                newSkipInfo[0] = -termIndex;
                System.arraycopy(oldSkipInfo, 0, newSkipInfo, 1, oldLen);
            }
            skipInfo.put(value, newSkipInfo);
        }
    }

    /**
     * Convenience constructor that allows to init the search term with a double array.
     *
     * @param t the search term
     * @see #FastDoubleSequenceSearch(de.torrino.generics.DoubleIndexable)
     */
    public FastDoubleSequenceSearch(double... t) {
        this(DoubleIndexable.viewArray(t));
    }

    //---- Public functionality ----------------------------------------------------------------------------------------------------

    /**
     * @return the current search term
     */
    public @NotNull DoubleIndexable getSearchTerm() {
        return term;
    }

    /**
     * Finds the search term in the whole indexable.
     *
     * @param indexable the indexable to search
     * @return the index in which the search term starts or -1
     * @see #findNext(de.torrino.generics.DoubleIndexable, int)
     */
    public int findFirst(@NotNull DoubleIndexable indexable) {
        return findNext(indexable, 0);
    }

    /**
     * Finds the search term in the section of the indexable that starts with the given index until the last element of the indexable.
     *
     * @param indexable the indexable to search
     * @param from      the index in {@code indexable} at which to start the search
     * @return the index in {@code indexable} in which the search term starts or -1
     * @see #findNext(de.torrino.generics.DoubleIndexable, int, int)
     */
    public int findNext(@NotNull DoubleIndexable indexable, int from) {
        return findNext(indexable, from, indexable.size());
    }

    /**
     * Checks if the search term matches exactly at the given position.
     *
     * @param indexable the {@link de.torrino.generics.Indexable} to check
     * @param from      the starting position, must be greater or equal to 0
     * @return {@code true} if the whole search term matches in {@code indexable} exactly at position {@code from}, else {@code false}
     */
    private boolean checkSimpleMatch(@NotNull DoubleIndexable indexable, int from) {
        for (double c : term) {
            if (!Primitives.areEqual(c, indexable.get(from++))) return false;
        }
        return true;
    }

    /**
     * Finds the search term in the section of the indexable between start and end index.
     *
     * @param indexable the indexable to search
     * @param from      the index in {@code indexable} at which to start the search
     * @param to        one plus the last index in {@code indexable} to search; must be less or equal to the string's length
     * @return the index in {@code indexable} in which the search term starts or -1
     */
    public int findNext(@NotNull DoubleIndexable indexable, int from, int to) {
        // Counts distinct values under Double.compare. Terms with fewer than 4 use the plain scan.
        if (skipInfo.size() < 4) {
            // check for the number of different values in the search term: in some cases, it pays not to use the jump method
            int l = to - term.size();
            // The loop runs while the term still fits. For example, to 8 and a term of 3 allow
            // starts up to 5. A term longer than the range returns -1 at once.
            while (from <= l) {
                if (checkSimpleMatch(indexable, from)) return from;
                ++from;
            }
            return -1;
        }
        while (from < to) {
            // The window end is clamped so that no index at or beyond to is read.
            final int testIndex = Math.min(from + term.size(), to) - 1;
            // The lookup uses the same Double.compare key ordering as the constructor.
            int[] skip = skipInfo.get(indexable.get(testIndex));
            if (skip != null) {
                // Value found in search term - follow all branches.
                // All possible comparison tests are collected, but the worst
                // case (the minimum of these tests) is taken to avoid missing the first occurrence.
                int minSkip = 0;
                // Branch -k tests the candidate start testIndex - k. The most negative skip across
                // branches decides the advance.
                for (int branch : skip) {
                    final int skipTest = checkMatch(indexable, from, testIndex, to, branch);

                    // Always return on the first found occurrence
                    if (skipTest >= 0) return skipTest;

                    // find the worst case of jumping
                    minSkip = Math.min(skipTest, minSkip);
                }
                // advance by the worst case skip
                from += 1 - minSkip;
            } else {
                // Value not in search term - jump behind
                from += term.size();
            }

        }
        return -1;
    }

    /**
     * Checks if something matches at an offset.
     * For this it checks if any branch is further in the tree when taking a smaller skip.
     *
     * @param from   the start of the search
     * @param testAt the current position
     * @param offset the offset from the current position
     * @return index in {@code indexable}, if the test was successful, or a negative value giving the amount to skip
     */
    private int checkMatch(@NotNull DoubleIndexable indexable, int from, int testAt, int to, int offset) {
        // Offset 0 means testAt is the candidate start.
        if (offset == 0) {
            // All offsets on this path matched, so compare the whole search term here
            if ((testAt + term.size()) <= to) {
                // Compared only when the term fits before to. Otherwise 1 - term size makes the
                // caller advance by term size.
                if (equalsSequence(indexable, testAt, term.size())) return testAt;
            }

            // return amount to skip
            return 1 - term.size();
        }

        // Position of the element to test next (offset is negative)
        final int jumpIndex = testAt + offset;
        // Each non-zero offset is negative, so recursion moves left and ends here once it passes
        // from. For example, jumpIndex 3 with from 6 gives -3.
        if (jumpIndex < from) {
            return jumpIndex - from;
        }
        Double detail = indexable.get(jumpIndex);

        // The negative offset gives the new worst case jump size - length of search term
        final int worstCaseTest = -offset - term.size();

        // => calculate the worst case best jump from all existing branches
        int[] branches = skipInfo.get(detail);
        if (branches == null) {
            // dead end - found a value that does not exist at all in the term
            return worstCaseTest;
        }

        // Initial value -offset - term size. For example, offset -3 and a term of 5 give -2. A
        // more negative branch result replaces it.
        int minSkip = worstCaseTest;
        for (int branch : branches) {
            int skipTest = checkMatch(indexable, from, jumpIndex, to, branch);
            // A match found at any depth is returned unchanged.
            if (skipTest >= 0) return skipTest;
            minSkip = Math.min(skipTest, minSkip);
        }
        return minSkip;
    }

    /**
     * Check whether the given fragment equals the searchTerm.
     *
     * @param start  start (inclusive) inside the indexable
     * @param length number of elements to compare
     * @return true if the given fragment is equal to the searchTerm
     */
    private boolean equalsSequence(@NotNull DoubleIndexable indexable, int start, int length) {
        // checkMatch always passes the term size, so this guard never triggers there.
        if (length > term.size()) return false;

        for (int i = 0; i < length; ++i) {
            if (term.get(i) != indexable.get(start + i)) return false;
        }
        return true;
    }

    /**
     * Returns all matches of the search term in the indexable.
     *
     * @param indexable   the indexable to search
     * @param overlapping whether matches may overlap
     * @return an indexable that contains all start indices (relative to the beginning of the indexable) where the search term was found
     */
    public @NotNull IntIndexable findAllMatches(@NotNull DoubleIndexable indexable, boolean overlapping) {
        @NotNull ExpandableIntIndexable matches = ExpandableIntIndexable.empty();
        int from = 0;
        int match;
        while ((match = findNext(indexable, from)) >= 0) {
            matches = matches.add(match);
            // Resume point: one past the match start when overlapping, otherwise behind the match.
            from = match + (overlapping ? 1 : Math.max(1, term.size()));
        }
        return matches;
    }

}
