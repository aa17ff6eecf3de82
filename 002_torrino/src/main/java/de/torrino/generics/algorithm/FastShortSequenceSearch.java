package de.torrino.generics.algorithm;

import de.torrino.annotation.NotNull;
import de.torrino.generics.ExpandableIntIndexable;
import de.torrino.generics.IntIndexable;
import de.torrino.generics.ShortIndexable;

import java.util.HashMap;
import java.util.Map;

/**
 * Fast search for a sequence of {@code short} values within a {@link ShortIndexable}.
 *
 * @see FastSequenceSearch
 * @see FastLongSequenceSearch
 */
public class FastShortSequenceSearch {
    @NotNull
    private final ShortIndexable term;
    /**
     * Maps each value of the term to the negated positions where it occurs, last occurrence first;
     * for term {5, 7, 5} it holds 5 -> {-2, 0} and 7 -> {-1}.
     */
    @NotNull
    private final Map<Short,int []> skipInfo = new HashMap<>();

    /**
     * Create a new instance.
     * @param term the term to search for.
     */
    public FastShortSequenceSearch(@NotNull ShortIndexable term) {
        this.term = term;
        final int l = term.size();
        for (int i=0; i<l; ++i) {
            final Short current = term.get(i);
            final int [] oldData = skipInfo.get(current);
            final int [] newData;
            if (oldData == null) {
                // Positions are stored negated, so adding one to a source index steps back to
                // where the term would begin.
                newData = new int[] { -i };
            } else {
                final int len = oldData.length;
                newData = new int[len+1];
                // Prepending puts the later position in front, so each array lists positions in
                // descending order.
                newData[0] = -i;
                System.arraycopy(oldData, 0, newData, 1, len);
            }
            skipInfo.put(current, newData);
        }
    }

    /**
     * Create a new instance.
     * @param term the term to search for.
     */
    public FastShortSequenceSearch(short... term) {
        this(ShortIndexable.viewArray(term));
    }

    /**
     * Create a new instance.
     * @param term the term to search for.
     */
    public FastShortSequenceSearch(int... term) {
        // Accepts int values so that integer literals can be passed without casts to short.
        this(IntIndexable.viewArray(term).viewAsShort().frozen());
    }

    /**
     * Get the search term that has been set when creating this instance.
     * @return the search term.
     */
    @NotNull
    public ShortIndexable getSearchTerm() {
        return term;
    }

    /**
     * Search the source instance for the first occurrence of the search term
     * @param source the source instance to search
     * @return the index where the contents of the search term occur in the source instance,
     * or {@code -1} if there is none
     * @see #findNext(ShortIndexable, int)
     */
    public int findFirst(@NotNull ShortIndexable source) {
        return findNext(source, 0);
    }

    /**
     * Search the source instance for the first occurrence of the search term
     * beginning at the given start index
     * @param source the source instance to search
     * @param start the index where the search starts
     * @return the index where the contents of the search term occur in the source instance,
     * at position at or after the start index, or {@code -1} if there is none
     * @see #findFirst(ShortIndexable)
     */
    public int findNext(@NotNull ShortIndexable source, int start) {
        return findNext(source, start, source.size());
    }

    private boolean checkSimpleMatch(@NotNull ShortIndexable source, int next) {
        for (Short aTerm : term) {
            if (aTerm !=source.get(next++)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Search the source instance for the first occurrence of the search term
     * beginning at the given start index, but not after the given stop index
     * @param source the source instance to search
     * @param start the index where the search starts
     * @param stop the index where the search stops
     * @return the index where the contents of the search term occur in the source instance,
     * at position between start and stop index (excluding stop index!), or {@code -1} if there is none
     * @see #findFirst(ShortIndexable)
     * @see #findNext(ShortIndexable, int)
     */
    public int findNext(@NotNull ShortIndexable source, int start, int stop) {
        // This counts distinct values, not the term length, so terms with fewer than four
        // different values are compared at every start index. An empty term matches at start
        // whenever start is not after stop.
        if (skipInfo.size() < 4) {
            // check simply for every start position within the source data...
            for (int i = start, max = stop - term.size(); i <= max; ++i) {
                if (checkSimpleMatch(source, i)) {
                    return i;
                }
            }
            return -1;
        }

        int pos = start;
        while (pos < stop) {
            // Clamped so the read stays below stop; with a non-empty term and pos < stop, idx lies
            // between pos and stop - 1.
            final int idx = Math.min(pos + term.size(), stop) - 1; // get index of 'last' term letter within source data
            final int [] go = skipInfo.get(source.get(idx));
            if (go == null) {
                // early skip - value does not occur in search term
                pos += term.size();
            } else {
                int skip = 0;
                for (int aGo1 : go) {
                    // Candidates are tried in order of descending term position, and the first
                    // non-negative result is returned.
                    final int go1 = checkMatch(source, pos, idx, stop, aGo1);
                    if (go1 >= 0) {
                        return go1;
                    }
                    // skip never rises above 0, so pos advances by at least one per round and the
                    // loop ends; the most negative result decides the step, e.g. -3 moves pos by
                    // 4.
                    skip = Math.min(go1, skip);
                }
                pos += 1-skip;
            }
        }
        return -1;
    }

    // returns the result if a match was found,
    // otherwise a negative value which can be used for skipping
    private int checkMatch(@NotNull ShortIndexable source, int start, int pos, int stop, int goIndex) {
        // A goIndex of 0 means the value at pos sits at term position 0, so pos is tested as a
        // full match start, which must end at or before stop.
        if (goIndex == 0) {
            return (pos + term.size() <= stop) && equalsSequence(source, pos, term.size()) ? pos : 1 - term.size();
        }
        // Source index where the term would begin if the value at pos sat at term position
        // -goIndex.
        final int nextIndex = pos + goIndex;
        if (nextIndex < start) {
            return nextIndex - start;
        }
        // For goIndex -2 and a term of 5 values, this gives -3.
        int skip = -goIndex - term.size();
        final int [] go2 = skipInfo.get(source.get(nextIndex));
        if (go2 == null) {
            // sorry, no match possible
            return skip;
        }
        for (int aGo2 : go2) {
            final int tmp = checkMatch(source, start, nextIndex, stop, aGo2);
            if (tmp >= 0) {
                return tmp;
            }
            skip = Math.min(tmp, skip);
        }
        return skip;
    }

    private boolean equalsSequence(@NotNull ShortIndexable source, int start, int len) {
        if (len > term.size()) {
            return false;
        }
        for (int i=0; i<len; ++i) {
            if (term.get(i) != source.get(start+i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Search the source instance for all occurrences of the search term
     * and return a list of the found indices.
     * @param source The source instance to search
     * @param overlap Indicate if occurrences are allowed to overlap
     * @return the found indices as an {@link IntIndexable} instance
     * @see #findNext(ShortIndexable, int)
     */
    @NotNull
    public IntIndexable findAllMatches(@NotNull ShortIndexable source, boolean overlap) {
        ExpandableIntIndexable result = ExpandableIntIndexable.empty();
        int next = 0;
        while (true) {
            final int tmp = findNext(source, next);
            if (tmp < 0) {
                break;
            }
            result = result.add(tmp);
            // Without overlap the search resumes after the found occurrence; with overlap it
            // resumes one index later.
            next = tmp + (overlap ? 1 : Math.max(1, term.size()));
        }
        return result;
    }
}
