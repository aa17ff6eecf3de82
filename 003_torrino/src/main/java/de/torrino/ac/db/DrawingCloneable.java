package de.torrino.ac.db;

import de.torrino.annotation.NotNull;

/**
 * Interface for objects which can be cloned to be used in
 * a (presumably different) drawing.
 */
public interface DrawingCloneable<T> {

    /**
     * Get a deep clone of this object for the given clone context.
     * @param context clone context
     * @return clone. never null
     */
    @NotNull
    T getDeepClone(@NotNull CloneContext context);
}
