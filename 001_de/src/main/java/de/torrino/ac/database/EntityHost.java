package de.torrino.ac.database;

/**
 * Describes anything that can hold
 * {@link de.torrino.ac.database.AcadEntity} objects.
 */
public interface EntityHost {

    /**
     * Adds an entity to this container.
     *
     * @param entity The entity to add.
     * @return {@code true} iff the entity was added.
     */
    boolean add(AcadEntity<?> entity);

    /**
     * Returns the document this container belongs to.
     *
     * @return The document.
     */
    de.torrino.autocad.Document getContext();

    /**
     * Returns the settings associated with this container.
     *
     * @return The settings.
     */
    ObjectLookup getEntityFactory();

}
