/*
 * Converter that resolves a Handle to the database object it refers to, via handle.getObject().
 */
package de.torrino.autocad;

import de.torrino.ac.database.DbObject;
import de.torrino.ac.database.Handle;

import unnamed.Converter;

final class EntityMapper implements Converter<DbObject<?>, Handle> {
    @Override
    public DbObject<?> apply(Handle handle) {
        return handle.getObject();
    }
}
