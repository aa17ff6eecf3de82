/*
 * Reads a list of segment positions, taking the count from the section header, and then resolves a
 * segment index to a start position and a length. Each entry is a 64-bit offset followed by a
 * 32-bit length. A lookup adds the offset to a base position that the caller supplies.
 */
package de.torrino.ac.io.dwg.ds;

import de.torrino.ac.io.dwg.Dumper;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.ac.io.dwg.base.DwgFilePosition;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Primitives;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * SegmentIndexFileSegment.
 */
class SegmentIndexFileSegment extends FileSegment {
    private final List<SegmentPosition> segmentIndices;
    
    SegmentIndexFileSegment(@NotNull DwgReader reader, @NotNull SectionHeader sectionHeader, @NotNull SegmentHeader segmentHeader) throws IOException {
        super(segmentHeader);
        
        // A negative count is rejected as corrupt. A count of zero yields an empty list, after
        // which every lookup fails.
        final int entryCount = sectionHeader.segmentIndexEntryCount;
        if (entryCount < 0) {
            throw new IOException(String.format("Invalid segment index entry count %d!", entryCount));
        }
        this.segmentIndices = new ArrayList<>();
        for (int i = 0; i < entryCount; i++) {
            segmentIndices.add(new SegmentPosition(reader));
        }
    }
    
    /**
     * The index is the list position, so an index outside 0 to size minus one throws
     * IndexOutOfBoundsException.
     */
    @NotNull
    SegmentPosition get(int segmentIndex) {
        return segmentIndices.get(segmentIndex);
    }
    
    @NotNull DwgFilePosition getStartPosition(@NotNull DwgFilePosition pos, int segmentIndex) {
        return pos.withByteOffset(get(segmentIndex).offset);
    }
    
    long getLength(int segmentIndex) {
        return segmentIndices.get(segmentIndex).length;
    }
    
    @Override
    protected void dumpInternal(@NotNull Dumper dumper) {
        for (int i = 0; i < segmentIndices.size(); i++) {
            SegmentPosition p = segmentIndices.get(i);
            // Pads the index to two columns and the offset to twelve; for example, entry 3 with
            // offset 4096 and length 512 prints "[ 3]:         4096 -> 512".
            dumper.dump(String.format("[%2d]: %12d -> %d", i, p.offset, p.length));
        }
    }
    
    static class SegmentPosition {
        final long offset;
        final long length;
        
        SegmentPosition(@NotNull DwgReader reader) throws IOException {
            this.offset = reader.readRawLongLong();
            // The 32-bit length passes through Primitives.unsigned before it is held as a long.
            this.length = Primitives.unsigned(reader.readRawLong());
        }
        
        @NotNull DwgFilePosition getPosition(@NotNull DwgFilePosition indexFilePosition) {
            return indexFilePosition.withByteOffset(offset);
        }
        
        /**
         * An entry with zero length counts as invalid.
         */
        boolean isValid() {
            return length > 0;
        }
    }
    
}
