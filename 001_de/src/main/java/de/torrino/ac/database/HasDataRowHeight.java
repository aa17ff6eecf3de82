package de.torrino.ac.database;

import unnamed.Predicate;
import unnamed.TableStyleOverrides;

/**
 * Whether the table's own overrides set the data row row height.
 */
class HasDataRowHeight implements Predicate<TableStyleOverrides> {
    @Override
    public boolean test(final TableStyleOverrides overrides) {
        // Null means unset; even a returned height of zero counts.
        return overrides.getRowHeight(CellRowKind.Data) != null;
    }
}
