/*
 * Reads a plot configuration file from a stream, a file or a path name. The content and its
 * version tag come through PIAFile, and only VERSION_1 passes. The text is then parsed into a node
 * tree whose result is not stored, so a successful construction only shows that the file is
 * readable and of that version.
 */
package de.torrino.ac.io.plot;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Pair;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;

/**
 * Class to read/represent plot configuration (*.pc3) files
 *
 */
public class PC3File
{
    private static final String VERSION_1 = "PC3VER1";

    private static final byte[] MAGIC = PIAFile.createMagicHeaderBytes(VERSION_1);

    @NotNull
    public static Collection<byte[]> getMagicFileHeaders()
    {
        // The clone keeps the shared MAGIC bytes unchanged whatever callers do with the returned
        // array.
        return Collections.singleton(MAGIC.clone());
    }

    public PC3File(@NotNull InputStream in)
            throws IOException
    {
        read(in);
    }

    public PC3File(@NotNull File f)
            throws IOException
    {
        try (InputStream in = new FileInputStream(f))
        {
            try (BufferedInputStream bin = new BufferedInputStream(in))
            {
                read(bin);
            }
        }
    }

    public PC3File(@NotNull String fileName)
            throws IOException
    {
        this(new File(fileName));
    }

    private void read(@NotNull InputStream in)
            throws IOException
    {
        final Pair<String> pair = PIAFile.readDataFrom(in);
        final String version = pair.second;
        // A missing or different version tag ends reading with an IOException before any parsing.
        if (!VERSION_1.equals(version))
        {
            throw new IOException("Unsupported content version '" + version + "'!");
        }
        // Parsing still runs, so malformed content raises an IOException even though the tree is
        // dropped.
        PIAFile.textDataToNodeTree(pair.first);
    }
}
