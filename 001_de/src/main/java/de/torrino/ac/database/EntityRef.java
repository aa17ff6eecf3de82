/*
 * Plain wrapper around one entity that reports itself as not shared; getValue returns the wrapped
 * entity as is.
 */
package de.torrino.ac.database;

public class EntityRef<T extends DbObject<?>> implements EntityAccess<T> {

    private final T entity;

    public EntityRef(final T entity) {
        this.entity = entity;
    }

    @Override
    public boolean isShared() {
        return false;
    }

    public T getEntity() {
        return entity;
    }

    @Override
    public T getValue() {
        return getEntity();
    }
}
