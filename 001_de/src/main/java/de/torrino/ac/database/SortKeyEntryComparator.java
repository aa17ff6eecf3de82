/*
 * Orders map entries by ascending sort key. visitTable uses it to write the pairs sorted when the
 * sort setting is on.
 */
package de.torrino.ac.database;

class SortKeyEntryComparator
    implements java.util.Comparator<java.util.Map.Entry<Handle, Long>>
{
    final SortEntsTable table;

    SortKeyEntryComparator(final SortEntsTable table)
    {
        this.table = table;
    }

    @Override
    public int compare(final java.util.Map.Entry<Handle, Long> a, final java.util.Map.Entry<Handle, Long> b)
    {
        final long av = a.getValue().longValue();
        final long bv = b.getValue().longValue();
        // Explicit comparison returns -1, 0 or 1 without subtracting the long values.
        if (av == bv)
            return 0;
        else
            return av < bv ? -1 : 1;
    }
}
