package de.torrino.ac.database;

import unnamed.Predicate;

/**
 * Accepts paths with a flag of BoundaryPathFlag.defaultSet (external or outermost); used for Outer style shapes.
 */
final class FlagBoundaryFilter implements Predicate<BoundedEntity> {
    @Override
    public boolean test(final BoundedEntity bnd) {
        return bnd.getBoundaryType().intersects(BoundaryPathFlag.defaultSet);
    }
}
