package de.torrino.ac.database;

import de.torrino.autocad.Document;

/**
 * Factory producing an ACDSSCHEMA entry (an {@link AcdsSchema}) bound to the given document.
 */
final class AcdsSchemaFactory implements EntityFactory<NamedEntity> {
    @Override
    public NamedEntity create(Document docfile) {
        // Each call gives a new, empty schema bound to the given document.
        return new AcdsSchema(docfile);
    }
}
