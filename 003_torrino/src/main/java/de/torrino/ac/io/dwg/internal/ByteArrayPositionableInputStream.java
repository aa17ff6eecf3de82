/*
 * Serves random-access reads from an in-memory byte array; every call takes an absolute position
 * and no cursor is kept.
 */
package de.torrino.ac.io.dwg.internal;

import de.torrino.ac.io.dwg.base.PositionableInputStream;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * A {@code PositionableInputStream} reading out of a {@code byte} array.
 */
public class ByteArrayPositionableInputStream implements PositionableInputStream {
    
    private final byte[] cache;
    
    public ByteArrayPositionableInputStream(byte[] buff) {
        // Keeps the caller's array itself, so later changes to it show up in reads.
        this.cache = buff;
    }
    
    @Override
    public int read(long position) throws IOException {
        if (position < 0 || position >= cache.length) {
            throw new IOException(String.format("Invalid position %d!", position));
        }
        
        // Masking turns the signed byte into a value from 0 to 255.
        return cache[(int)position] & 0xff;
    }
    
    @Override
    public int read(long position, @NotNull byte[] buffer, int offset, int length) throws IOException {
        // A position at or past the end throws instead of returning a short or zero count.
        if (position < 0 || position >= cache.length) {
            throw new IOException(String.format("Invalid position %d!", position));
        }
        
        // Clamps the request to the bytes left: with 10 cached bytes, position 7 and length 5,
        // only 3 bytes are copied and 3 is returned.
        if (cache.length - position < length) {
            length = (int)(cache.length - position);
        }
        
        System.arraycopy(cache, (int)position, buffer, offset, length);
        return length;
    }
    
    @Override
    public long getStreamLength() {
        return cache.length;
    }
    
}
