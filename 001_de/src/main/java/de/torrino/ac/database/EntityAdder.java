package de.torrino.ac.database;

import unnamed.ElementConsumer;
import unnamed.NamedItem;

/**
 * Helper class for {@link AcdsRecord} for the reader code.
 */
class EntityAdder implements ElementConsumer<NamedItem> {
    /**
     * Constructor
     *
     * @param owner the record
     */
    EntityAdder(AcdsRecord owner) {
        this.owner = owner;
    }

    /**
     * The record
     */
    final AcdsRecord owner;

    /**
     * Adds an {@link NamedItem}.
     *
     * @param ci the {@link NamedItem}
     */
    @Override
    public void accept(NamedItem ci) {
        // Items are appended in the order the reader delivers them; no duplicate check is made
        // here.
        owner.objectList.add(ci);
    }
}
