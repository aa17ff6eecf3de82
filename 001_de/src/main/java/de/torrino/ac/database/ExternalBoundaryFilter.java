/*
 * Predicate that accepts a boundary path only when its type flags contain
 * BoundaryPathFlag.External; Hatch uses it for Ignore style.
 */
package de.torrino.ac.database;

import unnamed.Predicate;

final class ExternalBoundaryFilter implements Predicate<BoundedEntity> {
    @Override
    public boolean test(final BoundedEntity bnd) {
        return bnd.getBoundaryType().contains(BoundaryPathFlag.External);
    }
}
