package de.torrino.util.ole;

import de.torrino.annotation.NotNull;

import java.io.IOError;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Simply reads dimensionality and size information.
 *
 */
public final class ArrayHead {
    // --- Private data ---------------------------------------------------

    /** The size of the array in each dimension. Length between 1 and 31. */
    private final int[] dimensions;

    // --- Construction ---------------------------------------------------

    /**
     * Package internal constructor. Reads the data from a stream.
     * @param dataStream the stream to read from.
     */
    ArrayHead(@NotNull final ByteBuffer dataStream) {
        // Counts outside 1..31 abort before any allocation, so a corrupt count cannot request a
        // huge array.
        final int numDims = dataStream.getInt();
        if (numDims < 1 || numDims > 31) {
            throw new IOError(new IOException("Unsupported multidimensional array size"));
        }

        dimensions = new int[numDims];
        for (int i = 0; i < numDims; ++i) {
            dimensions[i] = dataStream.getInt();
        }
    }

    // --- Public methods -------------------------------------------------

    /**
     * Returns the total number of elements in the array.
     * @return the number of elements.
     */
    public int size() {
        int size = 1;
        for (int dim : dimensions) {
            // A zero-sized dimension makes the total 0.
            size *= dim;
        }
        return size;
    }

    /**
     * Returns the number of dimensions.
     * @return the number >=1 and <=31.
     */
    public int getNumDimensions() {
        return dimensions.length;
    }

    /**
     * Returns the dimension size in the <var>i</var>-th dimension.
     * May be 0.
     *
     * @param i the dimension index.
     * @return the size in dimension i.
     */
    public int getDimensionSize(final int i) {
        return dimensions[i];
    }

    /**
     * Returns the linearized index, given a multi-dimensional index index.
     *
     * @param indexes the multi-dimensional index, according to <em>this</em> array ArrayHead.
     * @return the linearized index
     */
    public int getLinearIndex(final int... indexes) {
        // Elements are laid out with the last index varying fastest. For dimensions {2, 3},
        // indexes (1, 2) give 2 + 1*3 = 5.
        if (indexes.length != dimensions.length) {
            throw new IllegalArgumentException(String.format("Incorrect number of indexes %d for %d-dimensional array!",
                                                             indexes.length, dimensions.length));
        }

        int pos = 0;
        // i is the stride of the current dimension, the product of all sizes after it.
        for (int i = 1, dim = dimensions.length - 1; dim >= 0; --dim) {
            final int index = indexes[dim];
            // Each index must lie in 0..size-1, so an empty dimension rejects every index.
            if (index < 0 || index >= dimensions[dim]) {
                throw new IllegalArgumentException(String.format("Incorrect index %d for dimension %d, " +
                        "has to be positive and less than %d!",
                                                                 index, dim, dimensions[dim]));
            }
            pos += i * index;
            i *= dimensions[dim];
        }

        return pos;
    }
}
