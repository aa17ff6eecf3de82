package de.torrino.ac.io.dwg;

import de.torrino.ac.fonts.FontFormat;

/**
 * Holds a byte source plus the string decoder used with it.
 */
class StreamHolder {
    /** Byte source; return -1 on end of stream instead of throwing an exception. */
    public final ByteSource source;
    /** String decoder for reading this. */
    public FontFormat decoder;

    /**
     * The decoder stays mutable and is shared by all bit streams built on this holder.
     */
    StreamHolder(final ByteSource source, final FontFormat decoder) {
        this.source = source;
        this.decoder = decoder;
    }
}
