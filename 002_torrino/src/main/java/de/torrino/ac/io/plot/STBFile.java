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

/**
 * Reads an STB file.
 *
 */
public class STBFile
{

    private static final String VERSION_1 = "STBVER1";
    /**
     * Kept private and handed out only as clones so callers cannot alter the header used for
     * detection.
     */
    private static final byte[]         MAGIC = PIAFile.createMagicHeaderBytes( VERSION_1 );

    /**
     * Get a collection of byte arrays with bytes sequences at the beginning of the file.
     * Since we have a text format file, we'll try to use the version stamp as headers.
     * This can fail, if the version string is used across different file versions,
     * so it will be a good idea to have another method checking and retrieving
     * the real string value...
     *
     * @return a collection containing a copy of the magic header bytes
     */
    public static @NotNull Collection<byte[]> getMagicFileHeaders()
    {
        // Returns a clone because arrays are mutable and the shared header must stay unchanged.
        return Collections.singleton( MAGIC.clone() );
    }

    public STBFile( final @NotNull InputStream _reader ) throws IOException
    {
        read( _reader );
    }

    public STBFile( final @NotNull File _file ) throws IOException
    {
        try ( InputStream stream = Files.newInputStream( _file.toPath() ) )
        {
            // Both streams are closed by try-with-resources even when read throws, the inner one
            // first.
            try ( InputStream bufferedInputStream = new BufferedInputStream( stream ) )
            {
                read( bufferedInputStream );
            }
        }
    }

    public STBFile( final @NotNull String _filename ) throws IOException
    {
        this( new File( _filename ) );
    }

    /**
     * Only the first version string is accepted; any other version is rejected with an IOException
     * before the text is parsed.
     */
    private void read( final @NotNull InputStream _inputStream ) throws IOException
    {
        final Pair<String>   version = PIAFile.readDataFrom( _inputStream );
        if ( ! VERSION_1.equals( version.second ) ) {
            throw new IOException( "Unsupported content version '" + version.second + "'!" );
        }
        // The resulting node tree is not stored, so this call only checks that the text data can
        // be parsed.
        PIAFile.textDataToNodeTree( version.first );
    }

}
