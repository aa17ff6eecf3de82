package de.torrino.ac.database;

/**
 * BlockProvider interface
 */
public interface BlockProvider
{
    /**
     * Get the handle of the referenced {@link Block}
     *
     * @return the {@link Block}'s handle
     */
    Handle getBlock();
}
