package de.torrino.ac.io;

import de.torrino.ac.db.AcHandle;
import de.torrino.annotation.NotNull;

/**
 * Single-method interface, so a lambda or method reference can serve as a resolver.
 */
@FunctionalInterface
public interface HandleResolver {

    /**
     * Resolves the identity of this owner handle.
     * @param acHandle the target handle
     */
    void resolveTo(@NotNull AcHandle acHandle);
}
