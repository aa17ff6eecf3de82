/*
 * Random-access byte source in which every read names its absolute byte position, so callers keep
 * their own offsets.
 */
package de.torrino.ac.io.dwg.base;

import de.torrino.annotation.NotNull;

import java.io.IOException;

public interface PositionableInputStream {

    public int read(long position) throws IOException;

    /**
     * PositionableBitStream calls this repeatedly until nBytes have arrived and treats a return of
     * 0 as end of data.
     */
    public int read(long position, @NotNull byte[] buffer, int fromIndex, int nBytes) throws IOException;

    public long getStreamLength() throws IOException;

}
