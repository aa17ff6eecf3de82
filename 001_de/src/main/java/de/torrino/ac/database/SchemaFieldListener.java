package de.torrino.ac.database;

import de.torrino.generics.ActiveListListener;
import unnamed.Entity;
import unnamed.InfoItem;

/**
 * Listener for field list.
 */
class SchemaFieldListener implements ActiveListListener<Entity>, InfoItem {
    /**
     * The schema
     */
    final AcdsSchema schema;

    /**
     * Constructor
     *
     * @param owner the schema whose field map is kept up to date
     */
    SchemaFieldListener(AcdsSchema owner) {
        this.schema = owner;
    }

    /**
     * Adds a field.<p>
     * <i>The index argument is unused!</i>
     *
     * @param index ignored
     * @param ci    the field
     */
    @Override
    public void itemAdded(int index, Entity ci) {
        String keyName = ci.getName();
        // Field names must be unique within a schema; with assertions off a duplicate replaces the
        // earlier map entry while both stay in the list.
        assert (!schema.fieldsByName.containsKey(keyName));
        schema.fieldsByName.put(keyName, ci);
    }

    /**
     * Removes a field.<p>
     * <i>The index argument is unused!</i>
     *
     * @param index ignored
     * @param ci    the field
     */
    @Override
    public void itemRemoved(int index, Entity ci) {
        // Removal is by name, so this drops whatever entry is currently stored under that name.
        schema.fieldsByName.remove(ci.getName());
    }

    /**
     * Replaces a field.<p>
     * <i>The index argument is unused!</i>
     *
     * @param index ignored
     * @param ci    the old field
     * @param cj    the new field
     */
    @Override
    public void itemExchanged(int index, Entity ci, Entity cj) {
        // The old entry is removed first, so replacing a field with one of the same name passes
        // the uniqueness check in itemAdded.
        this.itemRemoved(index, ci);
        this.itemAdded(index, cj);
    }

    /**
     * Notification method.
     *
     * @param index   the list index
     * @param oldItem the replaced field
     * @param newItem the new field
     */
    @Override
    public void onReplaced(int index, Object oldItem, Object newItem) {
        this.itemExchanged(index, (Entity) oldItem, (Entity) newItem);
    }

    /**
     * Notification method.
     *
     * @param index the list index
     * @param item  the removed field
     */
    @Override
    public void onRemoved(int index, Object item) {
        this.itemRemoved(index, (Entity) item);
    }

    /**
     * Notification method.
     *
     * @param index the list index
     * @param item  the added field
     */
    @Override
    public void onAdded(int index, Object item) {
        this.itemAdded(index, (Entity) item);
    }
}
