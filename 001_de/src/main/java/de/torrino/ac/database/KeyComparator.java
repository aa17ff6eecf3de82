/*
 * Orders sort pairs by their first element, the sort key, using Handle.ORDER.
 * SortEntsTable.sortByKeys uses it to sort entities by key.
 */
package de.torrino.ac.database;

import java.util.Comparator;

import unnamed.SortPair;

class KeyComparator implements Comparator<SortPair<Long, ? extends AcadEntity<?>>>
{
    final SortEntsTable table;

    KeyComparator(final SortEntsTable table)
    {
        this.table = table;
    }

    @Override
    public int compare(final SortPair<Long, ? extends AcadEntity<?>> a, final SortPair<Long, ? extends AcadEntity<?>> b)
    {
        return ((Comparator) Handle.ORDER).compare(a.first, b.first);
    }
}
