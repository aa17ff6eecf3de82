package de.torrino.ac.io.dwg;

import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * Decompresses compressed data into a target stream.
 */
public interface Decompressor {
    /**
     * Writes the decoded form of source into ds.
     */
    void decompress(@NotNull EnhancedByteArrayOutputStream ds, @NotNull byte[] source) throws IOException;
}
