package de.torrino.ac.io.dwg;

import de.torrino.ac.db.AcColor;
import de.torrino.ac.fonts.Unicode;
import de.torrino.ac.io.dwg.base.DwgFilePosition;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint2D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.ImmutableVector2D;
import de.torrino.trafo.ImmutableVector3D;
import de.torrino.util.ac.Sentinel;

import java.io.IOException;

/**
 * Reader for DWG bit-level data. The read methods consume bits at the current position and advance
 * it, so the order of calls must follow the layout of the stored data.
 */
public interface DwgBitStreamReader extends DwgHandleBitStreamReader {

    /**
     * Returns the current position in the data stream as a mixture of a data stream index and a bit position.
     * This provides more accuracy than just a buffer index because subclasses may modify the raw uncompressed
     * buffer on bit level.
     *
     * @return the position in the bit stream
     * @see #setPosition(DwgFilePosition)
     */
    @NotNull DwgFilePosition getPosition();

    /**
     * Sets the bit stream to a new position.
     *
     * @param pos the new position in the bit stream
     * @throws IOException on I/O error, e.g. if {@code pos} points behind
     * @see #getPosition()
     */
    void setPosition(@NotNull DwgFilePosition pos) throws IOException;

    /**
     * Moves the current position to the next byte border.
     * Does nothing, if we are exactly on a byte border.
     * @return the (0 or positive) number of skipped (0 or 1..7) bits
     */
    int adjustToByteBorder();

    /**
     * Reads a boolean value from the stream.
     * DWG bools consist of a single bit with the semantic {@code 0 == false, 1 == true}.
     *
     * @return the read boolean
     * @throws IOException on I/O errors
     */
    default boolean readBool() throws IOException {
        // Any nonzero bit means true.
        return readBit() != 0;
    }

    /**
     * Reads a single bit from the stream.
     *
     * @return the bit value (0,1) read
     * @throws IOException on I/O errors
     */
    default short readBit() throws IOException {
        // The cast is safe because a single bit is always 0 or 1.
        return (short) readBits(1);
    }

    /**
     * Reads up to 32 bits from the stream.
     *
     * @param bitCount number of bits to be read [0,32]
     * @return a value {@code v >= 0} with {@code v < 2^bitCount}
     * @throws IOException on I/O errors
     */
    int readBits(int bitCount) throws IOException;

    /**
     * Reads a bit triplet, i.e. three bits, from the stream.
     *
     * @return the value read
     * @throws IOException on I/O errors
     */
    default short readBitTriplet() throws IOException {
        // The result is always in the range 0..7.
        return (short) readBits(3);
    }

    /**
     * Reads byte-aligned bytes from the stream.
     * The current bit position is first aligned to byte borders (see {@link #adjustToByteBorder() adjustByteBorder})
     * and then {@code count} bytes are read from the stream.
     *
     * @param buffer target buffer
     * @param offset offset into target buffer to start storing data
     * @param count number of bytes to read
     * @throws IOException on I/O errors
     * @see #readBytes(byte[])
     */
    void readBytes(@NotNull byte[] buffer, int offset, int count) throws IOException;

    /**
     * Reads byte-aligned bytes from the stream.
     * This is identical to calling {@code readBytes(buffer, 0, buffer.length)}.
     *
     * @param buffer buffer that is filled with data
     * @throws IOException on I/O errors
     * @see #readBytes(byte[], int, int)
     * @see #readBytes(int)
     */
    default void readBytes(@NotNull byte[] buffer) throws IOException {
        // A zero-length buffer still aligns the position to a byte border.
        readBytes(buffer, 0, buffer.length);
    }

    /**
     * Reads byte-aligned bytes from the stream.
     * This is identical to creating a new buffer of size {@code length} and calling {@link #readBytes(byte[]) readBytes}.
     *
     * @param length the number of bytes to read
     * @return the buffer that was filled with data
     * @throws IOException on I/O errors
     * @see #readBytes(byte[], int, int)
     * @see #readBytes(byte[])
     */
    default @NotNull byte[] readBytes(int length) throws IOException {
        // A negative length throws NegativeArraySizeException before anything is read.
        byte[] buffer = new byte[length];
        readBytes(buffer);
        return buffer;
    }

    /**
     * Moves the current position ahead in the stream.
     *
     * @param bytes amount to skip
     * @throws IOException on I/O error
     * @see #adjustToByteBorder()
     * @see #setPosition(DwgFilePosition)
     */
    void skip(long bytes) throws IOException;

    char readRawChar() throws IOException;

    /**
     * Reads a bit-aligned short (16bit value) from the stream.
     * @return the read short
     * @throws IOException on I/O errors
     */
    short readBitShort() throws IOException;

    short readRawShort() throws IOException;

    int readBitLong() throws IOException;

    int readRawLong() throws IOException;

    long readBitLongLong() throws IOException;

    long readRawLongLong() throws IOException;

    double readBitDouble() throws IOException;

    double readRawDouble() throws IOException;

    default @NotNull IVector2D readBitVector2D() throws IOException {
        // Java evaluates constructor arguments from left to right, so x is read before y.
        return new ImmutableVector2D(readBitDouble(), readBitDouble());
    }

    default @NotNull IPoint2D readBitPoint2D() throws IOException {
        return new ImmutablePoint2D(readBitDouble(), readBitDouble());
    }

    default @NotNull IVector3D readBitVector3D() throws IOException {
        // The components are read in x, y, z order, because Java evaluates arguments from left to
        // right.
        return new ImmutableVector3D(readBitDouble(), readBitDouble(), readBitDouble());
    }

    default @NotNull IPoint3D readBitPoint3D() throws IOException {
        // As with the vectors, the stream order is x, y, z.
        return new ImmutablePoint3D(readBitDouble(), readBitDouble(), readBitDouble());
    }

    default @NotNull IVector2D readRawVector2D() throws IOException {
        // Raw doubles are read without bit-level compression, but the x-then-y order still
        // applies.
        return new ImmutableVector2D(readRawDouble(), readRawDouble());
    }

    default @NotNull IPoint2D readRawPoint2D() throws IOException {
        return new ImmutablePoint2D(readRawDouble(), readRawDouble());
    }

    default @NotNull IVector3D readRawVector3D() throws IOException {
        return new ImmutableVector3D(readRawDouble(), readRawDouble(), readRawDouble());
    }

    default @NotNull IPoint3D readRawPoint3D() throws IOException {
        // Raw point components are read in x, y, z order.
        return new ImmutablePoint3D(readRawDouble(), readRawDouble(), readRawDouble());
    }

    /**
     * <code>MC</code>, <code>UMC</code>
     *
     * @param signed flag
     * @return the read values, may be negative if {@code signed}
     * @throws IOException on I/O errors
     */
    int readModularChars(boolean signed) throws IOException;

    long readModularShorts() throws IOException;

    @NotNull IVector3D readBitExtrusion() throws IOException;

    double readBitThickness() throws IOException;

    /**
     * <code>BD</code>, <code>BQ</code>
     * @param defaultValue old data that might be reused
     * @return new double value possibly shortcutted
     * @throws IOException on I/O error
     */
    double readBitDoubleWithDefault(double defaultValue) throws IOException;

    @NotNull Sentinel readSentinel() throws IOException;

    void skipAfterSentinel(@NotNull Sentinel sentinel) throws IOException;

    short readObjectType() throws IOException;

    /**
     * <code>CMC</code>
     * @param reader additional reader for color data, may be {@code null}
     * @return the read color
     * @throws IOException on I/O error
     */
    @NotNull AcColor readCmColor(@Nullable DwgBitStreamReader reader) throws IOException;

    @NotNull AcColor readTrueColor(@NotNull DwgBitStreamReader reader) throws IOException;

    @NotNull AcColor readEntityColor() throws IOException;

    void setTextMapper(@NotNull Unicode.UnicodeMapper mapper);

    @NotNull Unicode.UnicodeMapper getTextMapper();

    @NotNull String readText() throws IOException;

    @NotNull String readUnicodeText() throws IOException;

    @NotNull String readVariableText() throws IOException;

    @Override
    @NotNull DwgHandle readHandle(long offset) throws IOException;

    int readCRC(int seed) throws IOException;

    /**
     * Generates another {@code DwgBitStreamReader} reading from the same source as this one.
     *
     * @param startPosition the starting position
     * @param bitLength the length of the partial stream
     * @return a new bit stream reader
     * @throws IOException on I/O error
     */
    @NotNull DwgBitStreamReader getPartialReader(@NotNull DwgFilePosition startPosition, long bitLength)
            throws IOException;

    // debugging
    void startSection(@NotNull String name);

    void endSection();

    /**
     * Dumps the next {@code bits} bits into the debug stream.
     * <p>
     * Restores the current buffer position after the dumping.
     *
     * @param position the position to start dumping
     * @param bits number of bits to dump
     * @param type the dump type (for selecting the correct color)
     * @throws IOException on I/O error
     */
    void dumpBits(@NotNull DwgFilePosition position, int bits, @NotNull DumpType type) throws IOException;

    enum DumpType {
        /**
         * Data, Handle and String select the color used when dumping.
         */
        Data,
        Handle,
        String
    }
}
