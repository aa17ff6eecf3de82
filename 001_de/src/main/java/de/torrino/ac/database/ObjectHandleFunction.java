/*
 * Maps an object to its handle and passes null through; DbObject exposes it as HANDLE_EXTRACTOR.
 */
package de.torrino.ac.database;

final class ObjectHandleFunction implements unnamed.Converter<Handle, DbObject<?>> {

    @Override
    public Handle apply(DbObject<?> from) {
        return from == null ? null : from.getHandle();
    }
}
