package de.torrino.ac.database;

import unnamed.Predicate;
import unnamed.TableStyleOverrides;

/**
 * The override test of a flag that no override sets (the suppressed header of a table).
 */
class NeverMatch implements Predicate<TableStyleOverrides> {
    /**
     * Returns false for every input, null included, as the argument is never read.
     */
    @Override
    public boolean test(final TableStyleOverrides overrides) {
        return false;
    }
}
