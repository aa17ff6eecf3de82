package de.torrino.ac.database;

import de.torrino.autocad.Document;

/**
 * Factory producing an XRecord bound to the given document.
 */
final class XRecordFactory implements EntityFactory<EntityBase<?>> {
    @Override
    public EntityBase<?> create(Document docfile) {
        // Each call yields a new XRecord for the document passed.
        return new XRecord(docfile);
    }
}
