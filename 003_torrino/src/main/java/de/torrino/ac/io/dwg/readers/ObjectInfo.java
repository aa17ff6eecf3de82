package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcFileObject;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.ac.io.dwg.base.DwgFilePosition;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.OrderedPair;

import java.io.IOException;

/**
 * Wrapper class for objects found in entities or tables parts of the file
 */
public class ObjectInfo implements ObjectReadInfo {
    public final short objectType;
    /**
     * The start position where actual object data can be found.
     */
    @NotNull
    public final DwgFilePosition startPosition;
    /**
     * The position where object reading should start.
     * This is usually at the start of the object itself (unless the implementation
     * to read it starts at a different point)
     */
    @NotNull
    public final DwgFilePosition readPosition;
    @NotNull
    public final DwgFilePosition initPosition;
    public final long sizeInBytes;
    public final int numHandleBits;
    private boolean dsData;
    private AcFileObject object;
    private long sizeInBits;
    /**
     * The position of this object's end (used to check for valid reads)
     */
    public DwgFilePosition endDataPosition;

    /**
     * The size of the string stream (if any) or 0 (not relevant for older versions which didn't have a string stream)
     */
    private long stringStreamSize;

    ObjectInfo(short type, @NotNull DwgFilePosition initPosition, @NotNull DwgFilePosition startPosition, @NotNull DwgFilePosition readPosition, long size, int numHandleBits) {
        this.objectType = type;
        this.initPosition = initPosition;
        this.startPosition = startPosition;
        this.readPosition = readPosition;
        this.sizeInBytes = size;
        this.numHandleBits = numHandleBits;
    }

    /**
     * Returns the position of the CRC (immediately after the object)
     *
     * @return the CRC position
     */
    public DwgFilePosition getCrcPosition() {
        // The CRC starts at the next byte boundary after sizeInBytes bytes from the start. With 10
        // bytes that is 80 bits on, then rounded up to a whole byte.
        return startPosition.withBitOffset(8 * sizeInBytes).ceiling();
    }

    /**
     * Sets up the {@link DwgReader}'s streams for reading the
     * object data
     *
     * @param reader the {@link DwgReader} to set up the streams for
     * @throws IOException if any of the position accesses fail or the input cannot fill the buffer
     */
    public void setupStreams(@NotNull DwgReader reader) throws IOException {
        // Only R2010 and newer are set up here. For older versions the end position, bit size and
        // string stream size keep their old values unless the setters are used.
        if (reader.isR2010AndNewer()) {
            // Handles take the last numHandleBits bits of the object. With 100 bytes and 40 handle
            // bits they start at bit 760.
            DwgFilePosition handleStartPosition = startPosition.withBitOffset((sizeInBytes << 3) - numHandleBits);
            OrderedPair<DwgFilePosition, Long> posAndSize = reader.setupStringStream(startPosition, (int) (handleStartPosition.getBitPosition() - startPosition.getBitPosition()));
            endDataPosition = posAndSize.first;
            stringStreamSize = posAndSize.second;
            // The bit size covers only the data before the handles, and the string stream flag is
            // read from its last bit.
            sizeInBits = handleStartPosition.getBitPosition() - startPosition.getBitPosition();
            reader.setupHandleStream(handleStartPosition, numHandleBits);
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

    public void setObject(@NotNull AcFileObject object) {
        this.object = object;
    }

    @NotNull
    public DwgFilePosition getObjectEndPosition() {
        // Unlike the CRC position, this is not rounded up to a byte boundary.
        return startPosition.withByteOffset(sizeInBytes);
    }

    void setSizeInBits(long sizeInBits) {
        this.sizeInBits = sizeInBits;
    }

    public long getSizeInBits() {
        return sizeInBits;
    }

    void setEndDataPosition(@NotNull DwgFilePosition endDataPosition) {
        this.endDataPosition = endDataPosition;
    }

    /**
     * Returns the end data position.<br>
     * <em>Note:</em> This is only valid <strong>AFTER</strong> {@linkplain #setupStreams(DwgReader)} has been called
     *
     * @return the end data position or throws {@link InternalError} when called prematurely
     */
    @Override
    @NotNull
    public DwgFilePosition getEndDataPosition() {
        // Must not be called before setupStreams or setEndDataPosition has set the end position.
        if (endDataPosition == null) throw new InternalError("Called too early!");
        return endDataPosition;
    }

    @Override
    public long getStringStreamSize() {
        return stringStreamSize;
    }
}
