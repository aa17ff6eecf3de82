package de.torrino.ac.database;

import unnamed.Predicate;
import unnamed.TableStyleOverrides;

/**
 * Whether the table's own overrides set the header row text style.
 */
class HasHeaderTextStyle implements Predicate<TableStyleOverrides> {
    @Override
    public boolean test(final TableStyleOverrides overrides) {
        // Null means no override; any returned header text style counts as set.
        return overrides.getTextStyle(CellRowKind.Header) != null;
    }
}
