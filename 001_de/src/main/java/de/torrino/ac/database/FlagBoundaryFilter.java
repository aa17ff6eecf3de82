package de.torrino.ac.database;

import unnamed.Predicate;

/**
 * Accepts paths containing BoundaryPathFlag.defaultSet; used for Outer style shapes.
 */
final class FlagBoundaryFilter implements Predicate<BoundedEntity> {
    @Override
    public boolean test(final BoundedEntity bnd) {
        return bnd.getBoundaryType().contains(BoundaryPathFlag.defaultSet);
    }
}
