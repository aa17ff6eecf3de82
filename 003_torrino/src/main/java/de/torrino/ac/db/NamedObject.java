package de.torrino.ac.db;

import de.torrino.annotation.NotNull;

import java.beans.PropertyChangeListener;

/**
 * This interface defines the required functionality of named AutoCAD objects.
 *
 */
public interface NamedObject {

    /** The name property. */
    String PROPERTY_NAME = "ac.namedObject.name";

    /** The status of a possible name clash. */
    enum ClashStatus {
        /** There is no name clash (name exists only once). */
        NoClash,
        /** There is a name clash but it is allowed (and needs not to be resolved). */
        AllowedClash,
        /** There is a name clash, and it should be resolved. */
        ForbiddenClash
    }

    /**
     * Returns the name of the object.
     *
     * @return The name of the object.
     */
    @NotNull String getName();

    /**
     * Sets the name of the object.
     *
     * @param name The new name of the object.
     */
    void setName(@NotNull String name);
    
    /**
     * Checks whether the name of the object clashes with another one.
     *
     * @return The clash status of the object's name.
     */
    @NotNull
    ClashStatus checkClash();

    /**
     * Checks, whether this object's name is clashing with a given name.
     *
     * @param otherName The name to check for.
     * @return <code>true</code> if there is a clash, otherwise <code>false</code>.
     */
    boolean isClashing(@NotNull String otherName);

    /**
     * Adds a PropertyChangeListener for the name.
     *
     * @param listener The PropertyChangeListener to be added.
     */
    void addNameChangeListener(@NotNull PropertyChangeListener listener);

    /**
     * Removes a PropertyChangeListener for the name.
     *
     * @param listener The PropertyChangeListener to be removed.
     */
    void removeNameChangeListener(@NotNull PropertyChangeListener listener);
}
