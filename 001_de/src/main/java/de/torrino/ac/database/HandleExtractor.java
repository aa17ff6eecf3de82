package de.torrino.ac.database;

import unnamed.Converter;

/**
 * A converter to extract the long value of a handle.
 */
final class HandleExtractor implements Converter<Long, Handle> {
    @Override
    public Long apply(Handle from) {
        // The handle value is boxed so assignHandles can sort it.
        return from.getValue();
    }
}
