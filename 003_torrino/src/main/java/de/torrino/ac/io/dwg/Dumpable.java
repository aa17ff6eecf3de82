package de.torrino.ac.io.dwg;

import de.torrino.annotation.NotNull;

/**
 * Something which can dump its content into a {@link Dumper} for debugging.
 */
@FunctionalInterface
public interface Dumpable {
    /**
     * Dumps this object's content.
     *
     * @param dumper the dumper to write to
     */
    void dump(@NotNull Dumper dumper);
}
