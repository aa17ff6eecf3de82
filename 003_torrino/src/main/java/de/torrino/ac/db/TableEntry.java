package de.torrino.ac.db;

import de.torrino.annotation.NotNull;

/**
 * Interface for a table entry.
 */
public interface TableEntry extends HandledObject {

    /**
     * Gets the referenceness of this entry.
     */
    public boolean isReferenced();

    /**
     * Gets the name of this entry.
     */
    @NotNull
    public String getName();

    /**
     * Gets the table type of this entry.
     * @return the table type.
     */
    @NotNull
    public String getTableType();

    /**
     * Adds this object to a collector.
     * @param collector                         the collector to add to.
     */
    void addToCollector(@NotNull AcTableEntryCollector collector);

    /**
     * Removes this table entry from a collector.
     * @param collector                         the collector to remove from.
     * @return                                  {@code true} if the table entry has been found and removed;
     *                                          {@code false} otherwise.
     */
    boolean removeFromCollector(@NotNull AcTableEntryCollector collector);
}
