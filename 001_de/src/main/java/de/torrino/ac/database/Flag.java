package de.torrino.ac.database;

import java.beans.PropertyChangeSupport;
import java.util.Comparator;

/**
 * Interface for a named flag with a visibility style
 */
public interface Flag
{
    /**
     * Compares two strings which both start with a digit by the number formed from all their digits,
     * otherwise (or on equal numbers) case-insensitively.
     */
    Comparator<String> NATURAL_ORDER = new NaturalStringComparator();

    /**
     * The flag name
     *
     * @return the name
     */
    String getName();

    /**
     * A more detailed flag description, if available
     *
     * @return the flag's description
     */
    String getDescription();

    /**
     * The flag's visibility style
     *
     * @return the visibility style
     */
    LayerVisibility getVisibility();

    LayerVisibility getDefaultVisibility();

    void setVisibility(LayerVisibility style);

    boolean isHidden();

    PropertyChangeSupport getChangeSupport();

    Colour getColor();

    /**
     * Compare two flags by name.
     */
    Comparator<Flag> NAME_ORDER = new NamedObjectComparator();
}
