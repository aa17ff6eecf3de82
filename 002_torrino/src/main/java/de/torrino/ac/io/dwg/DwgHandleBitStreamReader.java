package de.torrino.ac.io.dwg;

import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * Reader for DWG handles.
 */
public interface DwgHandleBitStreamReader {

    /**
     * Reads an object handle.
     *
     * @param maximumAddress address value used when reading the handle
     * @return the parsed handle
     * @throws java.io.IOException on I/O errors
     */
    @NotNull
    DwgHandle readHandle(long maximumAddress) throws IOException;
}
