package de.torrino.ac.io.dxf;

import de.torrino.ac.db.AcFileObject;
import de.torrino.annotation.NotNull;

/**
 * Called once for each object while a drawing's write content is prepared, ahead of writing.
 */
public interface WritePreparator {
    /**
     * A {@link WritePreparator} that does nothing :(
     */
    @NotNull
    WritePreparator EMPTY = new WritePreparator() { @Override public void preparing(@NotNull AcFileObject object) {}};

    /**
     * Gets called for each object while calculating the full write content of a drawing.
     * @param object the {@link AcFileObject} being asked
     */
    void preparing(@NotNull AcFileObject object);
}
