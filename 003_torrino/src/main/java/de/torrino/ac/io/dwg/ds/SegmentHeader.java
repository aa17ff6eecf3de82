/*
 * Reads one segment header from a DwgReader, records where it started, and turns its two alignment
 * offsets into absolute positions for the system data and object data that follow. The constructor
 * reads, in order, a short signature, a six-byte segment name through SegmentType.read, eight int
 * fields and eight trailing bytes. Instances are immutable: fixSegmentType yields a copy with
 * another type instead of changing this one, and dump prints the stored values.
 */
package de.torrino.ac.io.dwg.ds;

import de.torrino.ac.io.dwg.Dumpable;
import de.torrino.ac.io.dwg.Dumper;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.ac.io.dwg.base.DwgFilePosition;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * SegmentHeader.
 */
class SegmentHeader implements Dumpable {
    static final String FORMAT = "%s: %s";
    
    /**
     * Captured before anything is read, so it is the base from which both data-start positions are
     * computed.
     */
    @NotNull
    final DwgFilePosition startPosition;
    final short signature;
    @NotNull
    final SegmentType segmentType;
    final int segmentIndex;
    final int unknown1;
    final int segmentSize;
    final int unknown2;
    final int dataStorageRevision;
    final int unknown3;
    final int systemDataAlignmentOffset;
    final int objectDataAligmentOffset;
    /**
     * Always eight bytes. The constructor fills it from the stream and the copy constructor copies
     * into each instance's own array, so two headers never share one.
     */
    final byte[] aligmentBytes = new byte[8];
    
    SegmentHeader(@NotNull DwgReader reader) throws IOException {
        // Must run before the first read so the stored position points at the signature and not
        // past it.
        startPosition = reader.getPosition();
        signature = reader.readRawShort();
        segmentType = SegmentType.read(reader);
        segmentIndex = reader.readRawLong();
        unknown1 = reader.readRawLong();
        segmentSize = reader.readRawLong();
        unknown2 = reader.readRawLong();
        dataStorageRevision = reader.readRawLong();
        unknown3 = reader.readRawLong();
        systemDataAlignmentOffset = reader.readRawLong();
        objectDataAligmentOffset = reader.readRawLong();
        reader.readBytes(aligmentBytes);
    }
    
    /**
     * Copies every field of o except the type. The alignment bytes are copied element by element
     * into this instance's own array instead of being shared.
     */
    private SegmentHeader(@NotNull SegmentType segmentType, @NotNull SegmentHeader o) {
        this.startPosition = o.startPosition;
        this.signature = o.signature;
        this.segmentType = segmentType;
        this.segmentIndex = o.segmentIndex;
        this.unknown1 = o.unknown1;
        this.segmentSize = o.segmentSize;
        this.unknown2 = o.unknown2;
        this.dataStorageRevision = o.dataStorageRevision;
        this.unknown3 = o.unknown3;
        this.systemDataAlignmentOffset = o.systemDataAlignmentOffset;
        this.objectDataAligmentOffset = o.objectDataAligmentOffset;
        System.arraycopy(o.aligmentBytes, 0, this.aligmentBytes, 0, this.aligmentBytes.length);
    }
    
    /**
     * Returns a new header and leaves this one unchanged, for callers that need a type other than
     * the one read from the stream.
     */
    @NotNull
    public SegmentHeader fixSegmentType(@NotNull SegmentType segmentType) {
        return new SegmentHeader(segmentType, this);
    }
    
    /**
     * A value of zero or below means no system data is present.
     */
    boolean hasSystemData() {
        return systemDataAlignmentOffset > 0;
    }
    
    /**
     * The stored offset counts 16-byte units: shifting left by 4 multiplies by 16, so an offset of
     * 3 gives a start 48 bytes after startPosition.
     */
    @NotNull DwgFilePosition getSystemDataStart() {
        return startPosition.withByteOffset(systemDataAlignmentOffset << 4);
    }
    
    /**
     * Same rule as hasSystemData: only a positive offset means object data is present.
     */
    boolean hasObjectData() {
        return objectDataAligmentOffset > 0;
    }
    
    /**
     * Also in 16-byte units; for example, an offset of 5 places the object data 80 bytes past
     * startPosition.
     */
    @NotNull DwgFilePosition getObjectDataStart() {
        return startPosition.withByteOffset(objectDataAligmentOffset << 4);
    }
    
    @Override
    public void dump(@NotNull Dumper dumper) {
        dumper.wrap("Segment Header", dumper1 -> {
            dumper1.dumpf(FORMAT, "startPosition", startPosition);
            dumper1.dumpf(FORMAT, "signature", signature);
            dumper1.dumpf(FORMAT, "segmentType", segmentType);
            dumper1.dumpf(FORMAT, "unknown1", unknown1);
            dumper1.dumpf(FORMAT, "segmentSize", segmentSize);
            dumper1.dumpf(FORMAT, "unknown2", unknown2);
            dumper1.dumpf(FORMAT, "dataStorageRevision", dataStorageRevision);
            dumper1.dumpf(FORMAT, "unknown3", unknown3);
            dumper1.dumpf(FORMAT, "systemDataAlignmentOffset", systemDataAlignmentOffset);
            dumper1.dumpf(FORMAT, "objectDataAlignmentOffset", objectDataAligmentOffset);
        });
    }
    
}
