/*
 * Receives a resolved Handle through resolve and writes it into the owner's handle field, so a
 * later call replaces the earlier value.
 */
package unnamed;

import de.torrino.ac.database.Handle;

/**
 * Stores the resolved handle in its owner.
 */
class CacheBinding implements ObjectResolver {
    final LeaderLine curveCache;
    final EntityProperties owner;

    /**
     * The first argument becomes owner, the object whose handle field resolve fills.
     */
    CacheBinding(EntityProperties shield, LeaderLine curveCache) {
        this.owner = shield;
        this.curveCache = curveCache;
    }

    @Override
    public void resolve(Handle h) {
        owner.handle = h;
    }
}
