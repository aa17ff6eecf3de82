package de.torrino.generics.algorithm;

import de.torrino.annotation.NotNull;
import de.torrino.generics.ExpandableIntIndexable;
import de.torrino.generics.FloatIndexable;
import de.torrino.generics.IntIndexable;

import java.util.Map;
import java.util.TreeMap;

/**
 * Efficient search of a term of {@code float}s in a sequence of {@code float}s.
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
public class FastFloatSequenceSearch {

    /**
     * The (immutable) search term.
     * Any changes would require to rebuild {@link #skipInfo}.
     */
    private final @NotNull FloatIndexable term;

    /**
     * The skip information.
     * For each value it contains the negated indices at which the value appears in the search term,
     * the farthest one first.
     */
    private final @NotNull Map<Float, int[]> skipInfo = new TreeMap<Float, int[]>(Float::compare);

    //---- Constructors ------------------------------------------------------------------------------------------------------------

    /**
     * Standard constructor.
     * <p/>
     * Stores the reference to the search term and builds the skip information.
     */
    public FastFloatSequenceSearch(final @NotNull FloatIndexable searchTerm) {
        // The term is held by reference, and the skip table is derived from it once here.
        term = searchTerm;
        final int stLen = searchTerm.size();
        for (int termIndex = 0; termIndex < stLen; ++termIndex) {
            // The TreeMap orders keys with Float.compare, so NaN finds NaN, while 0.0f and -0.0f
            // are separate keys.
            final Float value = searchTerm.get(termIndex);
            int[] oldSkipInfo = skipInfo.get(value);
            final int[] newSkipInfo;
            if (oldSkipInfo == null) {
                // Later occurrences are prepended, so the farthest comes first. For example, {2f,
                // 3f, 2f, 4f} gives 2f -> {-2, 0}, 3f -> {-1} and 4f -> {-3}.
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
     * Convenience constructor that allows to init the search term with a float array.
     *
     * @param t the search term
     * @see #FastFloatSequenceSearch(de.torrino.generics.FloatIndexable)
     */
    public FastFloatSequenceSearch(float... t) {
        this(FloatIndexable.viewArray(t));
    }

    //---- Public functionality ----------------------------------------------------------------------------------------------------

    /**
     * @return the current search term
     */
    public @NotNull FloatIndexable getSearchTerm() {
        return term;
    }

    /**
     * Finds the search term in the whole indexable.
     *
     * @param indexable the indexable to search
     * @return the index in which the search term starts or -1
     * @see #findNext(de.torrino.generics.FloatIndexable, int)
     */
    public int findFirst(@NotNull FloatIndexable indexable) {
        return findNext(indexable, 0);
    }

    /**
     * Finds the search term in the section of the indexable that starts with the given index until the last element of the indexable.
     *
     * @param indexable the indexable to search
     * @param from      the index in {@code indexable} at which to start the search
     * @return the index in {@code indexable} in which the search term starts or -1
     * @see #findNext(de.torrino.generics.FloatIndexable, int, int)
     */
    public int findNext(@NotNull FloatIndexable indexable, int from) {
        return findNext(indexable, from, indexable.size());
    }

    /**
     * Checks if the search term matches exactly at the given position.
     *
     * @param indexable the {@link de.torrino.generics.Indexable} to check
     * @param from      the starting position, must be greater or equal to 0
     * @return {@code true} if the whole search term matches in {@code indexable} exactly at position {@code from}, else {@code false}
     */
    private boolean checkSimpleMatch(@NotNull FloatIndexable indexable, int from) {
        for (float c : term) {
            // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, the same
            // ordering as the map keys.
            if (Float.compare(c, indexable.get(from++)) != 0) return false;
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
    public int findNext(@NotNull FloatIndexable indexable, int from, int to) {
        // The map size is the number of distinct values in the term. Fewer than 4 selects the
        // plain scan.
        if (skipInfo.size() < 4) {
            // check for the number of different values in the search term: in some cases, it pays not to use the jump method
            int l = to - term.size();
            // Starts run up to to - term size. For example, to 6 and a term of 2 allow 0..4.
            while (from <= l) {
                if (checkSimpleMatch(indexable, from)) return from;
                ++from;
            }
            return -1;
        }
        while (from < to) {
            // The window end is clamped to to - 1 near the end of the range.
            final int testIndex = Math.min(from + term.size(), to) - 1;
            int[] skip = skipInfo.get(indexable.get(testIndex));
            if (skip != null) {
                // Value found in search term - follow all branches.
                // All possible comparison tests are collected, but the worst
                // case (the minimum of these tests) is taken to avoid missing the first occurrence.
                int minSkip = 0;
                // Every branch is tried. Any hit returns at once; otherwise the largest skip wins.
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
    private int checkMatch(@NotNull FloatIndexable indexable, int from, int testAt, int to, int offset) {
        // An offset of 0 means the candidate start is testAt.
        if (offset == 0) {
            // All offsets on this path matched, so compare the whole search term here
            if ((testAt + term.size()) <= to) {
                // Requires the whole term before to. A miss returns 1 - term size, an advance of term
                // size.
                if (equalsSequence(indexable, testAt, term.size())) return testAt;
            }

            // return amount to skip
            return 1 - term.size();
        }

        // Position of the element to test next (offset is negative)
        final int jumpIndex = testAt + offset;
        // Negative offsets drive jumpIndex leftwards, and starts before from are cut off here with
        // the negative distance.
        if (jumpIndex < from) {
            return jumpIndex - from;
        }
        Float detail = indexable.get(jumpIndex);

        // The negative offset gives the new worst case jump size - length of search term
        final int worstCaseTest = -offset - term.size();

        // => calculate the worst case best jump from all existing branches
        int[] branches = skipInfo.get(detail);
        if (branches == null) {
            // dead end - found a value that does not exist at all in the term
            return worstCaseTest;
        }

        // Begins at -offset - term size. For example, offset -1 and a term of 5 give -4.
        int minSkip = worstCaseTest;
        for (int branch : branches) {
            int skipTest = checkMatch(indexable, from, jumpIndex, to, branch);
            // A non-negative result is a start index and ends the search.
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
    private boolean equalsSequence(@NotNull FloatIndexable indexable, int start, int length) {
        // Callers pass the term size, so this guard does not trigger for them.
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
    public @NotNull IntIndexable findAllMatches(@NotNull FloatIndexable indexable, boolean overlapping) {
        @NotNull ExpandableIntIndexable matches = ExpandableIntIndexable.empty();
        int from = 0;
        int match;
        while ((match = findNext(indexable, from)) >= 0) {
            matches = matches.add(match);
            // Non-overlapping search skips the matched span; overlapping search retries one index
            // later.
            from = match + (overlapping ? 1 : Math.max(1, term.size()));
        }
        return matches;
    }

}
