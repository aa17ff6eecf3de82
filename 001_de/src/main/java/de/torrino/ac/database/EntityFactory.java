package de.torrino.ac.database;

import de.torrino.autocad.Document;

/**
 * Factory interface for the creation of new entities.
 */
public interface EntityFactory<T> {
    /**
     * Creates a new and empty entity to be placed into the {@link de.torrino.autocad.Document}.
     *
     * @param docfile the document the entity belongs to
     * @return the new created entity
     */
    T create(Document docfile);
}
