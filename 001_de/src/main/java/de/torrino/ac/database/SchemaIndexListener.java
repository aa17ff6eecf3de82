package de.torrino.ac.database;

import unnamed.InfoItem;

/**
 * Keeps the owner's id and name maps in step with its schema list.
 */
class SchemaIndexListener implements InfoItem {
    final AcDsDataSection owner;

    SchemaIndexListener(AcDsDataSection owner) {
      this.owner = owner;
    }

    public void indexSchema(int index, AcdsSchema s) {
        owner.schemasById.put(s.getCode(), s);
        owner.schemasByName.put(s.getName3(), s);
    }

    public void unindexSchema(int index, AcdsSchema s) {
        owner.schemasById.remove(s.getCode());
        owner.schemasByName.remove(s.getName3());
    }

    public void replaceSchema(int index, AcdsSchema old, AcdsSchema novus) {
        // The old entry is removed before the new one is added, so a replacement with the same
        // code or name stays mapped.
        unindexSchema(index, old);
        indexSchema(index, novus);
    }

    @Override
    public void onReplaced(int index, Object item, Object newItem) {
      replaceSchema(index, (AcdsSchema) item, (AcdsSchema) newItem);
    }

    @Override
    public void onRemoved(int index, Object item) {
      unindexSchema(index, (AcdsSchema) item);
    }

    @Override
    public void onAdded(int index, Object item) {
      indexSchema(index, (AcdsSchema) item);
    }
  }
