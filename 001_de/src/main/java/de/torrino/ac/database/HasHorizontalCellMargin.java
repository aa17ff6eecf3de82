package de.torrino.ac.database;

import unnamed.Predicate;
import unnamed.TableStyleOverrides;

/**
 * Whether the table's own overrides set the horizontal cell margin.
 */
class HasHorizontalCellMargin implements Predicate<TableStyleOverrides> {
    @Override
    public boolean test(final TableStyleOverrides overrides) {
        // Table-wide margin, no row kind; a returned zero margin still counts.
        return overrides.getHorizontalCellMargin() != null;
    }
}
