package de.torrino.ac.database;

import unnamed.Predicate;
import unnamed.TableStyleOverrides;

/**
 * Whether the table's own overrides set the header row row height.
 */
class HasHeaderRowHeight implements Predicate<TableStyleOverrides> {
    @Override
    public boolean test(final TableStyleOverrides overrides) {
        // Null means unset; even a returned height of zero counts as set.
        return overrides.getRowHeight(CellRowKind.Header) != null;
    }
}
