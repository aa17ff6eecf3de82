package de.torrino.ac.database;

import unnamed.ObjectVisitor;
import unnamed.ElementConsumer;

/**
 * Helper class for record reading.
 */
class SchemaRecordAdder implements ElementConsumer<ObjectVisitor> {
    /**
     * Constructor
     *
     * @param schema the schema
     */
    SchemaRecordAdder(AcdsSchema schema) {
        this.schema = schema;
    }

    /**
     * The schema
     */
    final AcdsSchema schema;

    /**
     * Adds the record.
     *
     * @param rec the record entry
     */
    @Override
    public void accept(ObjectVisitor rec) {
        // Records go straight into the plain list; no listener runs and no name map is updated.
        schema.records.add(rec);
    }
}
