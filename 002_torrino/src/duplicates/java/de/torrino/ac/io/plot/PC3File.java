/*
 * Checks that a stream, file or named file holds content tagged PC3VER1, and throws IOException
 * for any other tag. The text part is then parsed into a node tree that is not kept, so an
 * instance holds no data. getMagicFileHeaders returns the header bytes that mark this content.
 */
package de.torrino.ac.io.plot;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Pair;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Collections;

public class PC3File {
    private static final String VERSION_1 = "PC3VER1";
    private static final byte[] MAGIC = PIAFile.createMagicHeaderBytes(VERSION_1);

    @NotNull
    public static Collection<byte[]> getMagicFileHeaders() {
        // A clone, so callers cannot change the shared MAGIC array.
        return Collections.singleton(MAGIC.clone());
    }

    public PC3File(@NotNull InputStream individualSource) throws IOException {
        read(individualSource);
    }

    public PC3File(@NotNull File source) throws IOException {
        try (InputStream is = Files.newInputStream(source.toPath())) {
            // Both streams are closed by try-with-resources, also when read throws.
            try (InputStream bis = new BufferedInputStream(is)) {
                read(bis);
            }
        }
    }

    public PC3File(@NotNull String fileName) throws IOException {
        this(new File(fileName));
    }

    private void read(@NotNull InputStream individualSource) throws IOException {
        // First read all data
        final Pair<String, String> encoded = PIAFile.readDataFrom(individualSource);
        final String version = encoded.second;

        if (!VERSION_1.equals(version)) {
            throw new IOException("Unsupported content version '" + version + "'!");
        }

        // The tree is discarded, but any exception thrown while parsing still comes out of the
        // constructor.
        PIAFile.textDataToNodeTree(encoded.first);
    }
}
