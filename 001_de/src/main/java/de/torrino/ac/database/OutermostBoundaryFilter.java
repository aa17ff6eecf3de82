/*
 * Predicate that accepts a boundary path only when its type flags contain
 * BoundaryPathFlag.Outermost.
 */
package de.torrino.ac.database;

import unnamed.Predicate;

final class OutermostBoundaryFilter implements Predicate<BoundedEntity> {
    @Override
    public boolean test(final BoundedEntity bnd) {
        return bnd.getBoundaryType().contains(BoundaryPathFlag.Outermost);
    }
}
