package de.torrino.ac.database;

/**
 * The DimensionListener interface
 */
public interface DimensionListener extends ClashVisitable
{
}
