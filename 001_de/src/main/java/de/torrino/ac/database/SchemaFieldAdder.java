package de.torrino.ac.database;

import unnamed.ElementConsumer;
import unnamed.Entity;

/**
 * Helper class for field reading.
 */
class SchemaFieldAdder implements ElementConsumer<Entity> {
    /**
     * Constructor
     *
     * @param schema the schema
     */
    SchemaFieldAdder(AcdsSchema schema) {
        this.schema = schema;
    }

    /**
     * The schema
     */
    final AcdsSchema schema;

    /**
     * Adds the field.
     *
     * @param entity the field
     */
    @Override
    public void accept(Entity entity) {
        // Adding through the observable list notifies SchemaFieldListener, which also enters the
        // field under its name.
        schema.fields.add(entity);
    }
}
