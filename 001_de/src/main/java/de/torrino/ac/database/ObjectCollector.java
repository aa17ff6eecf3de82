/*
 * Adds each target that the inherited traversal reports to the caller's set, so a LinkedHashSet
 * drops duplicates and keeps first-visit order.
 */
package de.torrino.ac.database;

import java.util.Set;

/**
 * Gathers all visited objects into a set.
 */
class ObjectCollector extends ReferenceUpdater {
    final Set set;
    final ObjectsSection owner;
    ObjectCollector(ObjectsSection owner, Set set)  { this.owner = owner; this.set = set; }

    @Override
    protected void updateTarget(EntityBase<?> target) {
        set.add(target);
    }
}
