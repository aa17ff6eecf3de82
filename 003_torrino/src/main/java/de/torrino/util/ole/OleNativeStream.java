package de.torrino.util.ole;

import de.torrino.annotation.NotNull;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stream containing an embedded foreign OLE document.
 *
 **/
public class OleNativeStream
{
    public final static String NAME = "\u0001Ole10Native";
    public final static String PATH = "/" + NAME;

    private final byte[] data;

    OleNativeStream(@NotNull ByteBuffer buffer) throws IOException
    {
        final int topSize = buffer.getInt();
        if (topSize < 4 || topSize > buffer.remaining())
        {
            throw new IOException("Invalid size.");
        }
        this.data = new byte[topSize];
        buffer.get(data);
    }

    /**
     * Returns the native data.
     *
     * @return the native data
     */
    @NotNull
    public ByteBuffer getData()
    {
        return ByteBuffer.wrap(this.data).order(ByteOrder.LITTLE_ENDIAN).asReadOnlyBuffer();
    }
}
