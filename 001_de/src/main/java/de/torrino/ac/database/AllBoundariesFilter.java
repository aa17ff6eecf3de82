/*
 * Predicate that accepts every boundary path; Hatch uses it for the Normal style shape.
 */
package de.torrino.ac.database;

import unnamed.Predicate;

final class AllBoundariesFilter implements Predicate<BoundedEntity> {
    @Override
    public boolean test(final BoundedEntity bnd) {
        return true;
    }
}
