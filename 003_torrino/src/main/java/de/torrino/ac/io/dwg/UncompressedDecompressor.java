/*
 * Handles compression id 1 by copying the page bytes into the output stream unchanged; INSTANCE is
 * shared, and the class has no fields.
 */
package de.torrino.ac.io.dwg;

import de.torrino.annotation.NotNull;

import java.io.IOException;

public class UncompressedDecompressor implements Decompressor {
    public static final int COMPRESSION_ID = 1;

    public static final Decompressor INSTANCE = new UncompressedDecompressor();

    @Override
    public void decompress(@NotNull EnhancedByteArrayOutputStream baos, @NotNull byte[] pageData) throws IOException {
        baos.write(pageData);
    }
}
