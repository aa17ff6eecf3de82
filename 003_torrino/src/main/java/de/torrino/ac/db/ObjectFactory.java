package de.torrino.ac.db;

import de.torrino.ac.Drawing;
import de.torrino.annotation.NotNull;

/**
 * A factory capable of creating several types of AutoCAD objects.
 */
public interface ObjectFactory extends EntityFactory {

    /**
     * Creates a table entry.
     *
     * @param db         The database to place the new entry in.
     * @param objectType The type of the new entry.
     * @return The newly created entry.
     */
    @NotNull AcTableEntry<?> createTableEntry(@NotNull Drawing db, @NotNull String objectType);

    /**
     * Creates a new object of a certain type.
     *
     * @param db         The database to place the new object in.
     * @param objectType The type of the new object.
     * @return The newly created object.
     */
    @NotNull AcObject<?> createObject(@NotNull Drawing db, @NotNull String objectType);

    /**
     * Creates a DataStore data entry.
     *
     * @param db        The database to place the new entry in.
     * @param dataClass The class of data the entry represents.
     * @return The newly created DataStore data entry.
     */
    @NotNull AcDsDataEntry createDsDataEntry(@NotNull Drawing db, @NotNull String dataClass);
}
