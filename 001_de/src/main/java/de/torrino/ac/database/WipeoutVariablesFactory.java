package de.torrino.ac.database;

import de.torrino.autocad.Document;

/**
 * Factory producing a WipeoutVariables instance bound to the given document.
 */
final class WipeoutVariablesFactory implements EntityFactory<EntityBase<?>> {
    /**
     * Each call builds a new WipeoutVariables for the document passed; no instance is shared.
     */
    @Override
    public EntityBase<?> create(Document docfile) {
        return new WipeoutVariables(docfile);
    }
}
