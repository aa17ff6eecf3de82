package de.torrino.ac.database;

import unnamed.Predicate;
import unnamed.TableStyleOverrides;

/**
 * Whether the table's own overrides set the data row alignment.
 */
class HasDataRowAlignment implements Predicate<TableStyleOverrides> {
    @Override
    public boolean test(final TableStyleOverrides overrides) {
        // Null means no override; any returned alignment, whatever its value, counts.
        return overrides.getRowAlignment(CellRowKind.Data) != null;
    }
}
