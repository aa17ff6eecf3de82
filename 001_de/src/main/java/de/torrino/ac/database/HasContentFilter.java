package de.torrino.ac.database;

import unnamed.Predicate;

/**
 * A filter that checks if an entity has a related source (and thus will have some content)
 *
 */
final class HasContentFilter implements Predicate<DelegatingEntity> {
    /**
     * Accepts exactly the entities whose source is set.
     */
    @Override
    public boolean test(DelegatingEntity o) {
        return o.source != null;
    }
}
