package de.torrino.ac.io;

import de.torrino.ac.db.AcHandle;
import de.torrino.annotation.NotNull;

/**
 * A handle resolver does something with an object which is
 * referenced by a handle which was not resolved at the time
 * the reference was read.
 */
public interface HandleResolver {
    /**
     * Resolve the given handle. This probably means that some
     * of the objects fields get a value.
     * @param handle the handle of the object which has been read.
     */
    void resolveTo(@NotNull AcHandle handle);
}
