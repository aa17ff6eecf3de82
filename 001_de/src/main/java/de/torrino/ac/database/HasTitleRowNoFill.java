package de.torrino.ac.database;

import unnamed.Predicate;
import unnamed.TableStyleOverrides;

/**
 * Whether the table's own overrides set the title row no-fill flag.
 */
class HasTitleRowNoFill implements Predicate<TableStyleOverrides> {
    @Override
    public boolean test(final TableStyleOverrides overrides) {
        // Stored false counts as set; only a null flag means no override.
        return overrides.getRowNoFill(CellRowKind.Title) != null;
    }
}
