package de.torrino.ac.database;

import unnamed.Predicate;
import unnamed.TableStyleOverrides;

/**
 * Whether the table's own overrides set the header row no-fill flag.
 */
class HasHeaderRowNoFill implements Predicate<TableStyleOverrides> {
    @Override
    public boolean test(final TableStyleOverrides overrides) {
        // Stored false counts as set; only a null flag means unset.
        return overrides.getRowNoFill(CellRowKind.Header) != null;
    }
}
