package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcFileObject;
import de.torrino.ac.io.dwg.base.DwgFilePosition;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * Read state of a single object as seen by readers of its data.
 */
public interface ObjectReadInfo {
    @Nullable
    AcFileObject getObject();
    @NotNull
    DwgFilePosition getEndDataPosition();

    /**
     * Size in bits of the string stream, 0 when there is none.
     */
    long getStringStreamSize();

    /**
     * Used, if this is the dummy info object only for the proxy check,
     * instead of a true object read info.
     *
     * @return <code>false</code>, since we are here the true object read info.
     */
    default boolean isForProxy() { return false; }
}
