package de.torrino.util.ole;

import de.torrino.annotation.NotNull;

import java.io.IOError;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Base class for generic multi-dimensional array.
 *
 */
public abstract class AbstractMultiDimArray {
    // --- Private data ---------------------------------------------------

    /** The array's element type.*/
    @NotNull private final ValueType elementType;
    /** The array's head containing the dimensions. */
    @NotNull protected final ArrayHead arrayHead;

    // --- Object methods -------------------------------------------------

    /**
     * Creates a multi-dimensional array.
     * Reads the type and content of the array head.
     * Subclasses must read the actual array contents afterwards.
     * @param elementType the expected element type (since it is encoded in the file as well
     * it can be checked for validity.
     * @param dataStream the stream to read from, must be positioned at the array start.
     */
    protected AbstractMultiDimArray(@NotNull final ValueType elementType, @NotNull final ByteBuffer dataStream) {
        // The type is stored in a four-byte field, but only its low 16 bits are passed on, so the
        // upper bits are ignored.
        final ValueType fileType = ValueType.fromInternal((short) dataStream.getInt());
        if (fileType != elementType) {
            // IOError is unchecked, so subclasses and callers need no throws clause; the buffer
            // has already advanced past the type field.
            throw new IOError(new IOException(String.format("Array type mismatch: expected %s, but got %s!",
                                                            elementType, fileType)));
        }

        this.elementType = elementType;
        // Must follow the type check: the head begins directly after the type field, and
        // subclasses then read the elements right after the head.
        arrayHead = new ArrayHead(dataStream);
    }

    // --- Public methods -------------------------------------------------

    /**
     * Returns the array's element type.
     * @return the element type.
     */
    @NotNull
    public ValueType getElementType() {
        return elementType;
    }

    /**
     * Returns the total number of elements in the array.
     * @return the number of elements.
     */
    public int size() {
        return arrayHead.size();
    }

    /**
     * Returns the number of dimensions.
     * @return the number >=1 and <=31.
     */
    public int getNumDimensions() {
        return arrayHead.getNumDimensions();
    }

    /**
     * Returns the dimension size in the <var>i</var>-th dimension.
     *
     * @param i the dimension index.
     * @return the dimension size >= 0.
     */
    public int getDimensionSize(final int i) {
        return arrayHead.getDimensionSize(i);
    }
}
