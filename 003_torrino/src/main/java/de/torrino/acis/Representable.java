package de.torrino.acis;

import de.torrino.annotation.NotNull;

/**
 * Represents an interface which can be textually represented
 */
public interface Representable
{
    /**
     * Returns a string representation of the object according to a mode.
     *
     * @param mode representation mode
     *
     * @return the representation String.
     */
    @NotNull
    String getRepresentation(int mode);
}
