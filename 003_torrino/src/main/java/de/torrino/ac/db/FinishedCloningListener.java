package de.torrino.ac.db;

import de.torrino.annotation.NotNull;

/**
 * A listener that gets informed about finished cloning
 */
public interface FinishedCloningListener
{
    /**
     * Called when a clone of an object is finished.
     * @param originalHandle the handle of the original
     * @param copyHandle the handle of the copy
     * @param cloneContext the context used for cloning
     */
    void finishedCloning(@NotNull AcHandle originalHandle, @NotNull AcHandle copyHandle, @NotNull CloneContext cloneContext);
}
