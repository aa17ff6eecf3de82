package de.torrino.ac.io.dwg.readers;

/**
 * Priority setting for reading objects.
 */
public enum ObjectReadPriority {
    /**
     * Declaration order gives Highest the lower ordinal.
     */
    Highest,
    Lowest
}
