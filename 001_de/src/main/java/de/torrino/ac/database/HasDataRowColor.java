package de.torrino.ac.database;

import unnamed.Predicate;
import unnamed.TableStyleOverrides;

/**
 * Whether the table's own overrides set the data row content colour.
 */
class HasDataRowColor implements Predicate<TableStyleOverrides> {
    @Override
    public boolean test(final TableStyleOverrides overrides) {
        // Null means no override; any returned colour counts, whatever its value.
        return overrides.getRowColor(CellRowKind.Data) != null;
    }
}
