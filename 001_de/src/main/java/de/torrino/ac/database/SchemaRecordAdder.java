package de.torrino.ac.database;

import unnamed.Element;
import unnamed.ElementConsumer;

/**
 * Helper class for record reading.
 */
class SchemaRecordAdder implements ElementConsumer<Element> {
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
    public void accept(Element rec) {
        // Records go straight into the plain list; no listener runs and no name map is updated.
        schema.records.add(rec);
    }
}
