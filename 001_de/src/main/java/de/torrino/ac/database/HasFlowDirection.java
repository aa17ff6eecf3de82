package de.torrino.ac.database;

import unnamed.Predicate;
import unnamed.TableStyleOverrides;

/**
 * Whether the table's own overrides set the flow direction.
 */
class HasFlowDirection implements Predicate<TableStyleOverrides> {
    @Override
    public boolean test(final TableStyleOverrides overrides) {
        // Checks the table-wide direction; no row kind is involved here.
        return overrides.getFlowDirection() != null;
    }
}
