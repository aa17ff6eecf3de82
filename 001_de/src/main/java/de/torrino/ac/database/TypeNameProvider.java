package de.torrino.ac.database;

/**
 * Something that has a type name, such as the DXF name of an object.
 */
public interface TypeNameProvider {
    /**
     * Returns the type name.
     *
     * @return the type name, or {@code null} if there is none
     */
    String getTypeName();
}
