package de.torrino.util.ole;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Empty;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Clipboard data as seen by OLE files.
 * This encodes a buffer of data in a specific target format.
 *
 */
public class ClipboardData {
    // --- Private data ---------------------------------------------------

    /**
     * Empty array for convenience.
     */
    static final ClipboardData[] EMPTY_ARRAY = new ClipboardData[0];

    /**
     * The target format ID.
     */
    private final int format;

    /**
     * The target data.
     * This should be treated as an opaque stream of data of arbitrary format.
     */
    private final byte[] data;

    // --- Object methods -------------------------------------------------

    /**
     * Creates the clipboard data with a padded byte array.
     *
     * @param dataStream the stream to read from.
     */
    ClipboardData(@NotNull final ByteBuffer dataStream) {
        // size counts the whole record: the 4-byte size, the 4-byte format and the data.
        final int size = dataStream.getInt();
        format = dataStream.getInt();

        // A size below 8 reads no data and skips no padding.
        if (size < 8) {
            this.data = Empty.BYTE_ARRAY;
        } else {
            // Checked up front so a corrupt size fails before allocating the array.
            if (size - 8 > dataStream.remaining()) {
                throw new BufferUnderflowException();
            }
            data = new byte[size - 8];
            dataStream.get(data);

            // Advances to the next 4-byte boundary of the record, e.g. size 13 holds 5 data bytes
            // followed by 3 padding bytes.
            final int paddingBytes = size % 4;
            if (paddingBytes != 0) {
                OleUtil.advance(dataStream, 4 - paddingBytes);
            }
        }
    }

    // --- Public methods -------------------------------------------------

    /**
     * Returns the format ID.
     * @return the format ID.
     */
    public int getFormat() {
        return format;
    }

    /**
     * Returns the data in a {@link ByteBuffer}.
     * Only positive indeces are valid for this buffer. Its limit is set to the size of data.
     *
     * @return the data as a buffer.
     */
    @NotNull
    public ByteBuffer getData() {
        // Read-only little-endian view over the stored bytes, starting at position 0 on each call.
        return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asReadOnlyBuffer();
    }

}
