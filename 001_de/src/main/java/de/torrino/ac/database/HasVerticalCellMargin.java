package de.torrino.ac.database;

import unnamed.Predicate;
import unnamed.TableStyleOverrides;

/**
 * Whether the table's own overrides set the vertical cell margin.
 */
class HasVerticalCellMargin implements Predicate<TableStyleOverrides> {
    @Override
    public boolean test(final TableStyleOverrides overrides) {
        // Table-wide margin; a returned zero margin still counts as set.
        return overrides.getVerticalCellMargin() != null;
    }
}
