package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;
import java.util.Comparator;

/**
 * Interface for objects with a specific {@link #getDxfObjectType() DXF name},
 * offering the functionality to read these objects.
 */
public interface DwgFileObjectReader {
    /**
     * Compare two readers by their {@link #getPriority()}
     */
    Comparator<DwgFileObjectReader> PRIORITY_SORTER = Comparator.comparing(DwgFileObjectReader::getPriority);

    /**
     * Return the DXF name of objects of the type handled by this object reader.
     * This may be the empty string in case this reader is in fact a generic reader
     * which may be called by another reader for a specific entity class.
     *
     * @return the DXF (object) name
     */
    @NotNull
    String getDxfObjectType();

    /**
     * Return the AC class name of objects of the type handled by this object reader.
     * This may be the empty string in case this reader is in fact a generic reader
     * which may be called by another reader for a specific entity class.
     *
     * @return the AC class
     */
    @NotNull
    String getAcClass();

    /**
     * Read an object of this type from the DWG reader.
     *
     * @param dwgReader the DWG reader
     * @param objectInfo an object holding all known information about the object to read
     * @throws IOException in case of trouble while reading the data
     */
    void read(@NotNull DwgReader dwgReader, @NotNull ObjectInfo objectInfo) throws IOException;

    /**
     * Returns the object type reading priority.
     *
     * @return the priority
     */
    @NotNull
    ObjectReadPriority getPriority();
}
