/*
 * Orders Flag objects by their names, using the natural string order.
 */
package de.torrino.ac.database;

import java.util.Comparator;

final class NamedObjectComparator implements Comparator
{
    public int compareByName(Flag o1, Flag o2)
    {
        return Flag.NATURAL_ORDER.compare(o1.getName(), o2.getName());
    }

    @Override
    public int compare(Object o1, Object o2)
    {
        // Raw comparator: any argument that is not a Flag fails the cast.
        return compareByName((Flag) o1, (Flag) o2);
    }
}
