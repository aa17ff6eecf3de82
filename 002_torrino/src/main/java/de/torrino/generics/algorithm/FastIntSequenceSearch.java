package de.torrino.generics.algorithm;

import de.torrino.annotation.NotNull;
import de.torrino.generics.ExpandableIntIndexable;
import de.torrino.generics.IntIndexable;

import java.util.HashMap;
import java.util.Map;

/**
 * Efficient search of a term of {@code int}s in a sequence of {@code int}s.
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
public class FastIntSequenceSearch {

    /**
     * The (immutable) search term.
     * Any changes would require to rebuild {@link #skipInfo}.
     */
    private final @NotNull IntIndexable term;

    /**
     * The skip information.
     * For each value it contains the negated indices at which the value appears in the search term,
     * the farthest one first.
     */
    private final @NotNull Map<Integer, int[]> skipInfo = new HashMap<Integer, int[]>();

    //---- Constructors ------------------------------------------------------------------------------------------------------------

    /**
     * Standard constructor.
     * <p/>
     * Stores the reference to the search term and builds the skip information.
     */
    public FastIntSequenceSearch(final @NotNull IntIndexable searchTerm) {
        // The term is kept by reference, and the skip table reflects its contents as of now.
        term = searchTerm;
        final int stLen = searchTerm.size();
        for (int termIndex = 0; termIndex < stLen; ++termIndex) {
            // Boxed for the HashMap key. Lookups with equal Integer values find the entry.
            final Integer value = searchTerm.get(termIndex);
            int[] oldSkipInfo = skipInfo.get(value);
            final int[] newSkipInfo;
            if (oldSkipInfo == null) {
                // Entries hold negated indices, farthest first. For example, {5, 6, 5} gives 5 ->
                // {-2, 0} and 6 -> {-1}.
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
     * Convenience constructor that allows to init the search term with an int array.
     *
     * @param t the search term
     * @see #FastIntSequenceSearch(de.torrino.generics.IntIndexable)
     */
    public FastIntSequenceSearch(int... t) {
        this(IntIndexable.viewArray(t));
    }

    //---- Public functionality ----------------------------------------------------------------------------------------------------

    /**
     * @return the current search term
     */
    public @NotNull IntIndexable getSearchTerm() {
        return term;
    }

    /**
     * Finds the search term in the whole indexable.
     *
     * @param indexable the indexable to search
     * @return the index in which the search term starts or -1
     * @see #findNext(de.torrino.generics.IntIndexable, int)
     */
    public int findFirst(@NotNull IntIndexable indexable) {
        return findNext(indexable, 0);
    }

    /**
     * Finds the search term in the section of the indexable that starts with the given index until the last element of the indexable.
     *
     * @param indexable the indexable to search
     * @param from      the index in {@code indexable} at which to start the search
     * @return the index in {@code indexable} in which the search term starts or -1
     * @see #findNext(de.torrino.generics.IntIndexable, int, int)
     */
    public int findNext(@NotNull IntIndexable indexable, int from) {
        return findNext(indexable, from, indexable.size());
    }

    /**
     * Checks if the search term matches exactly at the given position.
     *
     * @param indexable the {@link de.torrino.generics.Indexable} to check
     * @param from      the starting position, must be greater or equal to 0
     * @return {@code true} if the whole search term matches in {@code indexable} exactly at position {@code from}, else {@code false}
     */
    private boolean checkSimpleMatch(@NotNull IntIndexable indexable, int from) {
        for (int c : term) {
            if ((c != indexable.get(from++))) return false;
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
    public int findNext(@NotNull IntIndexable indexable, int from, int to) {
        // Fewer than 4 distinct values selects the plain scan, for example {1, 2, 1, 2}.
        if (skipInfo.size() < 4) {
            // check for the number of different values in the search term: in some cases, it pays not to use the jump method
            int l = to - term.size();
            // The last start tried is to - term size, so every read stays below to.
            while (from <= l) {
                if (checkSimpleMatch(indexable, from)) return from;
                ++from;
            }
            return -1;
        }
        while (from < to) {
            // The window end is clamped to the range, for example from 3, a term of 4 and to 5
            // give 4.
            final int testIndex = Math.min(from + term.size(), to) - 1;
            int[] skip = skipInfo.get(indexable.get(testIndex));
            if (skip != null) {
                // Value found in search term - follow all branches.
                // All possible comparison tests are collected, but the worst
                // case (the minimum of these tests) is taken to avoid missing the first occurrence.
                int minSkip = 0;
                for (int branch : skip) {
                    // Branch -k puts the candidate start at testIndex - k.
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
    private int checkMatch(@NotNull IntIndexable indexable, int from, int testAt, int to, int offset) {
        // Offset 0: testAt is the candidate start.
        if (offset == 0) {
            // All offsets on this path matched, so compare the whole search term here
            if ((testAt + term.size()) <= to) {
                // A failed or out-of-range comparison returns 1 - term size, so the caller advances
                // by term size.
                if (equalsSequence(indexable, testAt, term.size())) return testAt;
            }

            // return amount to skip
            return 1 - term.size();
        }

        // Position of the element to test next (offset is negative)
        final int jumpIndex = testAt + offset;
        // Offsets are negative except 0, so recursion ends at from or at offset 0. For example,
        // jumpIndex 0 with from 2 gives -2.
        if (jumpIndex < from) {
            return jumpIndex - from;
        }
        Integer detail = indexable.get(jumpIndex);

        // The negative offset gives the new worst case jump size - length of search term
        final int worstCaseTest = -offset - term.size();

        // => calculate the worst case best jump from all existing branches
        int[] branches = skipInfo.get(detail);
        if (branches == null) {
            // dead end - found a value that does not exist at all in the term
            return worstCaseTest;
        }

        // Starts at -offset - term size. For example, offset -2 with a term of 6 gives -4.
        int minSkip = worstCaseTest;
        for (int branch : branches) {
            int skipTest = checkMatch(indexable, from, jumpIndex, to, branch);
            // A match index passes straight up through all recursion levels.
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
    private boolean equalsSequence(@NotNull IntIndexable indexable, int start, int length) {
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
    public @NotNull IntIndexable findAllMatches(@NotNull IntIndexable indexable, boolean overlapping) {
        @NotNull ExpandableIntIndexable matches = ExpandableIntIndexable.empty();
        int from = 0;
        int match;
        while ((match = findNext(indexable, from)) >= 0) {
            matches = matches.add(match);
            // Resume one past the match start when overlapping, otherwise behind the match.
            from = match + (overlapping ? 1 : Math.max(1, term.size()));
        }
        return matches;
    }

}
