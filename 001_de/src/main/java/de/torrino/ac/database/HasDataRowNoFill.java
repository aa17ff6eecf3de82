package de.torrino.ac.database;

import unnamed.Predicate;
import unnamed.TableStyleOverrides;

/**
 * Whether the table's own overrides set the data row no-fill flag.
 */
class HasDataRowNoFill implements Predicate<TableStyleOverrides> {
    @Override
    public boolean test(final TableStyleOverrides overrides) {
        // Stored false counts as set too; only null means no override.
        return overrides.getRowNoFill(CellRowKind.Data) != null;
    }
}
