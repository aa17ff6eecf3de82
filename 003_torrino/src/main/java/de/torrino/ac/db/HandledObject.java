package de.torrino.ac.db;

import de.torrino.annotation.NotNull;

/**
 * Anything that can be found by a handle in a drawing.
 */
public interface HandledObject {

    /**
     * Get the unique handle of this object within its drawing.
     *
     * @return this object's handle. Should not be {@code null}!
     */
    @NotNull
    AcHandle getHandle();

}
