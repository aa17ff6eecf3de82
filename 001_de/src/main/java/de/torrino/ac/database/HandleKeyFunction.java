package de.torrino.ac.database;

import unnamed.Converter;

/**
 * Extract the handle value from a {@link EntityBase}
 * to be used as the hash key.
 */
class HandleKeyFunction implements Converter<Long, EntityBase<?>> {
    final ObjectsSection owner;
    /**
     * Creates the hash key function.
     */
    HandleKeyFunction(ObjectsSection owner) {
        this.owner = owner;
    }

    @Override
    public Long apply(EntityBase<?> o) {
        // Objects sharing a handle value map to the same key and count as one visited object.
        return o.getHandle().getValue();
    }
}
