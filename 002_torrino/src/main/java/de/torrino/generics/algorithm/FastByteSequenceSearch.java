package de.torrino.generics.algorithm;

import de.torrino.annotation.NotNull;
import de.torrino.generics.ByteIndexable;
import de.torrino.generics.ExpandableIntIndexable;
import de.torrino.generics.IntIndexable;

/**
 * Efficient search of a term of {@code bytes} in a sequence of {@code bytes}.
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
public class FastByteSequenceSearch {

    /**
     * The (immutable) search term.
     * Any changes would require to rebuild {@link #skipInfo}.
     */
    private final @NotNull ByteIndexable term;

    /**
     * The skip information, indexed by unsigned byte value.
     * For each value it contains the negated indices at which the value appears in the search term,
     * the farthest one first.
     */
    private final @NotNull int[][] skipInfo = new int[256][];

    //---- Constructors ------------------------------------------------------------------------------------------------------------

    /**
     * Standard constructor.
     * <p/>
     * Stores the reference to the search term and builds the skip information.
     */
    public FastByteSequenceSearch(final @NotNull ByteIndexable searchTerm) {
        // The term is kept by reference and skipInfo is built from it only here. Changing the
        // term's contents later leaves the table stale.
        term = searchTerm;
        final int stLen = searchTerm.size();
        for (int termIndex = 0; termIndex < stLen; ++termIndex) {
            // Masking maps the signed byte to 0..255 so it can serve as an array index. For
            // example, (byte)-1 becomes 255.
            final int value = searchTerm.get(termIndex) & 0xff;
            int[] oldSkipInfo = skipInfo[value];
            final int[] newSkipInfo;
            if (oldSkipInfo == null) {
                // Entries hold negated term indices, and later indices are prepended, so the
                // farthest occurrence comes first. For example, term {7, 8, 9, 7} gives 7 -> {-3,
                // 0}, 8 -> {-1} and 9 -> {-2}.
                newSkipInfo = new int[] {-termIndex};
            } else {
                final int oldLen = oldSkipInfo.length;
                newSkipInfo = new int[oldLen + 1];
                newSkipInfo[0] = -termIndex;
                System.arraycopy(oldSkipInfo, 0, newSkipInfo, 1, oldLen);
            }
            skipInfo[value] = newSkipInfo;
        }
    }

    /**
     * Convenience constructor that allows to init the search term with a byte array.
     *
     * @param t the search term
     * @see #FastByteSequenceSearch(ByteIndexable)
     */
    public FastByteSequenceSearch(byte... t) {
        this(ByteIndexable.viewArray(t));
    }

    /**
     * Convenience constructor that allows to init the search term with an int array
     * whose values are taken as bytes.
     *
     * @param t the search term
     * @see #FastByteSequenceSearch(ByteIndexable)
     */
    public FastByteSequenceSearch(int... t) {
        this(IntIndexable.viewArray(t).viewAsByte().frozen());
    }

    //---- Public functionality ----------------------------------------------------------------------------------------------------

    /**
     * @return the current search term
     */
    public @NotNull ByteIndexable getSearchTerm() {
        return term;
    }

    /**
     * Finds the search term in the whole indexable.
     *
     * @param indexable the indexable to search
     * @return the index in which the search term starts or -1
     * @see #findNext(de.torrino.generics.ByteIndexable, int)
     */
    public int findFirst(@NotNull ByteIndexable indexable) {
        return findNext(indexable, 0);
    }

    /**
     * Finds the search term in the section of the indexable that starts with the given index until the last element of the indexable.
     *
     * @param indexable the indexable to search
     * @param from      the index in {@code indexable} at which to start the search
     * @return the index in {@code indexable} in which the search term starts or -1
     * @see #findNext(de.torrino.generics.ByteIndexable, int, int)
     */
    public int findNext(@NotNull ByteIndexable indexable, int from) {
        // Searches from the given index up to the end of the indexable.
        return findNext(indexable, from, indexable.size());
    }

    /**
     * Checks if the search term matches exactly at the given position.
     *
     * @param indexable the {@link de.torrino.generics.Indexable} to check
     * @param from      the starting position, must be greater or equal to 0
     * @return {@code true} if the whole search term matches in {@code indexable} exactly at position {@code from}, else {@code false}
     */
    private boolean checkSimpleMatch(@NotNull ByteIndexable indexable, int from) {
        for (byte c : term) {
            // Callers must keep from + term size within the indexable, because every term element
            // is read.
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
    public int findNext(@NotNull ByteIndexable indexable, int from, int to) {
        if (skipInfo.length < 4) {
            // fall back to simple comparison for a small skip table
            int l = to - term.size();
            while (from <= l) {
                if (checkSimpleMatch(indexable, from)) return from;
                ++from;
            }
            return -1;
        }
        // Each pass advances from by at least 1, because minSkip never exceeds 0. This is why the
        // loop ends.
        while (from < to) {
            // Last element of the window starting at from, clamped to the range. For example, from
            // 4, a term of 5 and to 7 give 6.
            final int testIndex = Math.min(from + term.size(), to) - 1;
            // Uses the same unsigned mapping as the constructor, so lookups hit the right slot.
            int[] skip = skipInfo[indexable.get(testIndex) & 0xff];
            // If the value is absent, no start in from..testIndex can match, so from moves past
            // testIndex.
            if (skip != null) {
                // Value found in search term - follow all branches.
                // All possible comparison tests are collected, but the worst
                // case (the minimum of these tests) is taken to avoid missing the first occurrence.
                int minSkip = 0;
                // A branch -k assumes the element at testIndex is term element k, which puts the
                // candidate start at testIndex - k.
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
    private int checkMatch(@NotNull ByteIndexable indexable, int from, int testAt, int to, int offset) {
        // An offset of 0 means testAt itself is the candidate start.
        if (offset == 0) {
            // All offsets on this path matched, so compare the whole search term here
            if ((testAt + term.size()) <= to) {
                // The bounds check keeps the compared range below to. On failure, 1 - term size is
                // returned, and the caller then advances by term size.
                if (equalsSequence(indexable, testAt, term.size())) return testAt;
            }

            // return amount to skip
            return 1 - term.size();
        }

        // Position of the element to test next (offset is negative)
        final int jumpIndex = testAt + offset;
        // Non-zero offsets are negated term indices and so always negative. jumpIndex therefore
        // moves left on each recursion, and this cut-off at from bounds the depth. For example,
        // jumpIndex 2 with from 5 returns -3.
        if (jumpIndex < from) {
            return jumpIndex - from;
        }
        int detail = indexable.get(jumpIndex) & 0xff;

        // The negative offset gives the new worst case jump size - length of search term
        final int worstCaseTest = -offset - term.size();

        // => calculate the worst case best jump from all existing branches
        int[] branches = skipInfo[detail];
        if (branches == null) {
            // dead end - found a value that does not exist at all in the term
            return worstCaseTest;
        }

        // worstCaseTest is -offset - term size. For example, offset -2 with a term of 5 gives -3.
        // Math.min keeps the most negative result, which becomes the largest advance in findNext.
        int minSkip = worstCaseTest;
        for (int branch : branches) {
            int skipTest = checkMatch(indexable, from, jumpIndex, to, branch);
            // A non-negative result is a match index and ends the whole search.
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
    private boolean equalsSequence(@NotNull ByteIndexable indexable, int start, int length) {
        // checkMatch always passes the term size as length.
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
    public @NotNull IntIndexable findAllMatches(@NotNull ByteIndexable indexable, boolean overlapping) {
        @NotNull ExpandableIntIndexable matches = ExpandableIntIndexable.empty();
        int from = 0;
        int match;
        // Each search restarts at from, so the collected indices ascend.
        while ((match = findNext(indexable, from)) >= 0) {
            matches = matches.add(match);
            // Overlapping search resumes one past the match start; otherwise it resumes behind the
            // match. For example, term {1, 1} in {1, 1, 1, 1} gives 0, 1, 2 when overlapping and
            // 0, 2 otherwise.
            from = match + (overlapping ? 1 : term.size());
        }
        return matches;
    }

}
