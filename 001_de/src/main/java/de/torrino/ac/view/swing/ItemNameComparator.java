/*
 * Sorts class entries by record name for use in `GroupNode`.
 */
package de.torrino.ac.view.swing;

import de.torrino.ac.database.DxfClass;

import java.util.Comparator;

class ItemNameComparator implements Comparator {
    final GroupNode owner;

    ItemNameComparator(GroupNode owner) {
        this.owner = owner;
    }

    public int compareItems(DxfClass item1, DxfClass item2) {
        // This uses plain `String.compareTo`, which is case-sensitive, so "Zeta" sorts before
        // "alpha" because uppercase letters have lower char values.
        return item1.getDxfRecordName().compareTo(item2.getDxfRecordName());
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareItems((DxfClass) o1, (DxfClass) o2);
    }
}
