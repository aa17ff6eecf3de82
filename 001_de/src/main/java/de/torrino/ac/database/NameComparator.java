/*
 * Orders Node objects by name with String.compareTo, which is case-sensitive. compare casts both
 * arguments, so anything other than a Node fails.
 */
package de.torrino.ac.database;

import java.util.Comparator;

final class NameComparator implements Comparator {

    public int compareNames(final Node a, final Node b) {
        return a.getName().compareTo(b.getName());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int compare(final Object o1, final Object o2) {
        return compareNames((Node) o1, (Node) o2);
    }

}
