package de.torrino.ac;

import de.torrino.ac.db.FileFormat;
import de.torrino.annotation.NotNull;

/**
 * A drawing loader for one file format, found at run time (by class name or as a service) and
 * used by {@link BasicAcDrawingLoader} for that format.
 */
public interface DedicatedAcDrawingLoader extends AcDrawingLoader {
    /**
     * @return the file format this loader reads
     */
    @NotNull
    FileFormat getFileFormat();

    /**
     * @return the release date of the loader's library, comparable as string with
     * {@link Drawing#RELEASE_DATE}; older loaders are not used
     */
    @NotNull
    String getReleaseDate();
}
