package de.torrino.ac.database;

import unnamed.ItemFilter;

/**
 * A filter that checks if an entity has a related source (and thus will have some content)
 *
 */
final class HasContentFilter implements ItemFilter<DelegatingEntity> {
    /**
     * Accepts exactly the entities whose source is set.
     */
    @Override
    public boolean accepts(DelegatingEntity o) {
        return o.source != null;
    }
}
