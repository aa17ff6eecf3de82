/*
 * Translates one integer index into another; ColorByIndex.remap returns its result directly.
 */
package de.torrino.ac.database;

public interface IndexMapper
{
    int map( int index );
}
