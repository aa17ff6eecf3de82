package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcFileObject;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.ac.io.dwg.base.DwgFilePosition;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.OrderedPair;

import java.io.IOException;

/**
 * Contains useful information for reading in a file object.
 */
public class ObjectInfo implements ObjectReadInfo {
    /** The object type number. */
    public final short objectType;
    /** File position before read of object header. */
    @NotNull
    public final DwgFilePosition initPosition;
    /** File position at start of object data. */
    @NotNull
    public final DwgFilePosition startPosition;
    /** Expected file position after read of object header. */
    @NotNull
    public final DwgFilePosition readPosition;
    /** Expected file position after read of object. */
    public DwgFilePosition endDataPosition;
    /** Size of the object data. */
    public final long sizeInBytes;
    /** Number of bits in the handle stream. */
    public final int numHandleBits;

    /** Flag: <code>true</code>, if this object has internal DS data (appears prior its own data). */
    private boolean dsData;
    /** The read competed object. */
    private AcFileObject object;
    /** The size of the bitstream in bits. */
    private long sizeInBits;
    /** The size in bits of the references string stream in the bitstream (0 for pre-R2010). */
    private long stringStreamSize;

    /**
     * Positions are taken as given; the end data position and bit sizes are set later by
     * setupStreams or the package setters.
     */
    ObjectInfo(short objectType, @NotNull DwgFilePosition initPosition, @NotNull DwgFilePosition startPosition, @NotNull DwgFilePosition readPosition, long sizeInBytes, int numHandleBits) {
        this.objectType = objectType;
        this.initPosition = initPosition;
        this.startPosition = startPosition;
        this.readPosition = readPosition;
        this.sizeInBytes = sizeInBytes;
        this.numHandleBits = numHandleBits;
    }

    public DwgFilePosition getCrcPosition() {
        // The CRC follows the object data at the next byte boundary.
        return startPosition.withBitOffset(8*sizeInBytes).ceiling();
    }

    public void setupStreams(@NotNull final DwgReader reader) throws IOException {
        if (reader.isR2010AndNewer()) {
            // From R2010 on the handle stream occupies the last numHandleBits bits of the object
            // data; the main stream ends just before it. For 100 bytes and 40 handle bits the main
            // stream is 760 bits.
            DwgFilePosition endMainStreamPosition = startPosition.withBitOffset((sizeInBytes << 3) - numHandleBits);
            // The int cast assumes the main stream is shorter than 2^31 bits.
            OrderedPair<DwgFilePosition, Long> data = reader.setupStringStream(startPosition, (int)(endMainStreamPosition.getBitPosition() - startPosition.getBitPosition()));
            endDataPosition = data.first;
            // Stays 0 for files older than R2010, where this block is skipped.
            stringStreamSize = data.second;
            sizeInBits = endMainStreamPosition.getBitPosition() - startPosition.getBitPosition();
            reader.setupHandleStream(endMainStreamPosition, numHandleBits);
        }
    }

    void setHasDsData(boolean dsData) {
        this.dsData = dsData;
    }

    public boolean isHavingDsData() {
        return dsData;
    }

    @Override
    @Nullable
    public AcFileObject getObject() {
        return object;
    }

    public void setObject(@NotNull final AcFileObject object) {
        this.object = object;
    }

    @NotNull
    public DwgFilePosition getObjectEndPosition() {
        return startPosition.withByteOffset(sizeInBytes);
    }

    void setSizeInBits(long sizeInBits) {
        this.sizeInBits = sizeInBits;
    }

    public long getSizeInBits() {
        return sizeInBits;
    }

    void setEndDataPosition(@NotNull final DwgFilePosition endDataPosition) {
        this.endDataPosition = endDataPosition;
    }

    @Override
    @NotNull
    public DwgFilePosition getEndDataPosition() {
        // Accessing the position before it was set is an internal error, not a recoverable read
        // failure.
        if (endDataPosition == null) throw new InternalError("Called too early!");
        return endDataPosition;
    }

    @Override
    public long getStringStreamSize() {
        return stringStreamSize;
    }
}
