package de.torrino.ac.database;

/**
 * A shared reference. It reports true from isShared, which OwnerReference writes as a hard
 * reference.
 */
public class HardEntityRef<T extends DbObject<?>> implements EntityAccess<T> {

    private final T entity;

    public HardEntityRef(final T entity) {
        this.entity = entity;
    }

    @Override
    public boolean isShared() {
        // Returns true for every entity, including a null one passed to the constructor.
        return true;
    }

    @Override
    public T getValue() {
        return entity;
    }
}
