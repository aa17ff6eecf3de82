/*
 * Reads the table of segment positions. The constructor reads sectionHeader.segmentIndexEntryCount
 * offset/length pairs back to back from the reader's current position. The accessors look up a
 * pair by segment index and turn its offset into a file position relative to a section position
 * that the caller passes in. An index outside the table makes the list lookup throw
 * IndexOutOfBoundsException.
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
 * Segment storing the offset and lengths of all data segments.
 */
class SegmentIndexFileSegment extends FileSegment {
    private final List<SegmentPosition> segmentIndices;

    SegmentIndexFileSegment(
            @NotNull DwgReader reader,
            @NotNull SectionHeader sectionHeader,
            @NotNull SegmentHeader segmentHeader) throws IOException {
        super(segmentHeader);
        this.segmentIndices = new ArrayList<>(sectionHeader.segmentIndexEntryCount);
        for (int i = 0; i < sectionHeader.segmentIndexEntryCount; i++) {
            segmentIndices.add(new SegmentPosition(reader));
        }
    }

    @NotNull
    SegmentPosition get(int segmentIndex) {
        return segmentIndices.get(segmentIndex);
    }

    /**
     * The stored offset is relative to the section, so the caller must pass the section's start
     * position.
     */
    @NotNull DwgFilePosition getStartPosition(@NotNull DwgFilePosition sectionPosition, int segmentIndex) {
        return sectionPosition.withByteOffset(get(segmentIndex).offset);
    }

    long getLength(int segmentIndex) {
        return segmentIndices.get(segmentIndex).length;
    }

    @Override
    protected void dumpInternal(@NotNull Dumper dumper) {
        for (int i = 0; i < segmentIndices.size(); i++) {
            SegmentPosition entry = segmentIndices.get(i);
            dumper.dump(String.format("[%2d]: %12d -> %d", i, entry.offset, entry.length));
        }

    }

    static class SegmentPosition {
        final long offset;
        final long length;

        SegmentPosition(@NotNull DwgReader reader) throws IOException {
            offset = reader.readRawLongLong();
            // The offset is a 64-bit value. The length is a 32-bit raw value passed through
            // Primitives.unsigned into a long.
            length = Primitives.unsigned(reader.readRawLong());
        }

        @NotNull DwgFilePosition getPosition(@NotNull DwgFilePosition base) {
            return base.withByteOffset(offset);
        }

        /**
         * Only a positive length counts as valid, so a zero-length entry reports false.
         */
        boolean isValid() {
            return length > 0;
        }
    }
}
