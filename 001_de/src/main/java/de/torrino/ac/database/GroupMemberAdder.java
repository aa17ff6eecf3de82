package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

import unnamed.ObjectResolver;

/**
 * Adds a member entity to a group once its handle is read.
 */
final class GroupMemberAdder implements ObjectResolver {
    private final DbGroup group;

    GroupMemberAdder(DbGroup group) {
        this.group = group;
    }

    @Override
    public void resolve(Handle handle) {
        final AcadEntity<?> entity = handle.getObject(AcadEntity.class);
        // A handle whose object is not an entity is logged and skipped, so the group holds only
        // entities.
        if (entity == null)
            Debug.d("Not an entity: %0!", handle.describe());
        else
            group.getMembers().add(entity);
    }
}
