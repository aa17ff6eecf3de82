/*
 * Keeps the owning section's schemasById and schemasByName maps in step with its schema list. An
 * added schema is put under its code and its name, and a removed one is dropped from both. The
 * untyped onAdded, onRemoved and onReplaced callbacks cast their items to AcdsSchema and forward
 * to the typed methods.
 */
package de.torrino.ac.database;

import de.torrino.generics.ActiveListListener;
import unnamed.InfoItem;

class SchemaIndexListener implements ActiveListListener<AcdsSchema>, InfoItem {
    final AcDsDataSection owner;

    SchemaIndexListener(AcDsDataSection owner) {
      this.owner = owner;
    }

    @Override
    public void itemAdded(int index, AcdsSchema s) {
        // The code and name are read when the schema is added and read again when it is removed.
        // If a schema's code or name changes in between, the old map keys are not removed. A
        // second schema with an equal code or name overwrites the map entry.
        owner.schemasById.put(s.getCode(), s);
        owner.schemasByName.put(s.getName3(), s);
    }

    @Override
    public void itemRemoved(int index, AcdsSchema s) {
        owner.schemasById.remove(s.getCode());
        owner.schemasByName.remove(s.getName3());
    }

    @Override
    public void itemExchanged(int index, AcdsSchema old, AcdsSchema novus) {
        // The old entries are removed first, so that a replacement with the same code or name
        // keeps its new map entries.
        itemRemoved(index, old);
        itemAdded(index, novus);
    }

    @Override
    public void onReplaced(int index, Object item, Object newItem) {
      itemExchanged(index, (AcdsSchema) item, (AcdsSchema) newItem);
    }

    @Override
    public void onRemoved(int index, Object item) {
      itemRemoved(index, (AcdsSchema) item);
    }

    @Override
    public void onAdded(int index, Object item) {
      itemAdded(index, (AcdsSchema) item);
    }
  }
