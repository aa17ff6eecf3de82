package de.torrino.ac.database;

/**
 * Adds the copy of a member entity to the copied group.
 */
final class GroupMemberCopier implements ObjectCopier {
    private final DbGroup group;

    GroupMemberCopier(DbGroup group) {
        this.group = group;
    }

    @Override
    public void copyTo(Handle source, Handle copy) {
        final AcadEntity<?> entity = copy.getObject(AcadEntity.class);
        // A copy that is not an entity is skipped without any log message.
        if (entity != null)
            group.getMembers().add(entity);
    }
}
