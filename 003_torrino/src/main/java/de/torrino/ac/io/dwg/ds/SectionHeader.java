/*
 * Reads fourteen consecutive int values from a DwgReader through readRawLong into immutable
 * fields, and prints them by name through a Dumper. The constructor reads the fields in
 * declaration order, so the reader must already be at the start of the header when the object is
 * built. dump only formats values that were already read and does no I/O.
 */
package de.torrino.ac.io.dwg.ds;

import de.torrino.ac.io.dwg.Dumpable;
import de.torrino.ac.io.dwg.Dumper;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * File Header.
 */
class SectionHeader implements Dumpable {
    /**
     * Label-and-value pattern used for every dump line: the first %s takes the field name and the
     * second takes the value.
     */
    static final String FORMAT = "%s: %s";
    
    final int fileSignature;
    final int fileHeaderSize;
    final int unknown1;
    final int version;
    final int unknown2;
    final int storageRevision;
    final int segmentIndexOffset;
    final int segmentIndexUnknown;
    /**
     * Number of entries that SegmentIndexFileSegment reads from the segment index; that class
     * rejects a negative count.
     */
    final int segmentIndexEntryCount;
    final int schemaIndexSegmentIndex;
    final int dataIndexSegmentIndex;
    final int searchSegmentIndex;
    final int previousSaveIndex;
    final int fileSize;
    
    SectionHeader(@NotNull DwgReader reader) throws IOException {
        reader.getPosition().getBytePosition();
        // Each readRawLong takes the next value from the reader's current position, so the order
        // of these assignments fixes the binary layout; swapping two lines swaps which stored
        // value lands in which field.
        fileSignature = reader.readRawLong();
        fileHeaderSize = reader.readRawLong();
        unknown1 = reader.readRawLong();
        
        version = reader.readRawLong();
        unknown2 = reader.readRawLong();
        storageRevision = reader.readRawLong();
        segmentIndexOffset = reader.readRawLong();
        segmentIndexUnknown = reader.readRawLong();
        segmentIndexEntryCount = reader.readRawLong();
        schemaIndexSegmentIndex = reader.readRawLong();
        dataIndexSegmentIndex = reader.readRawLong();
        searchSegmentIndex = reader.readRawLong();
        previousSaveIndex = reader.readRawLong();
        fileSize = reader.readRawLong();
    }
    
    @Override
    public void dump(@NotNull Dumper dumper) {
        // dumper1 is the Dumper that wrap passes to the lambda; every field line below is written
        // to it under the SectionHeader label.
        dumper.wrap("SectionHeader", dumper1 -> {
            dumper1.dumpf(FORMAT, "fileSignature", fileSignature);
            dumper1.dumpf(FORMAT, "fileHeaderSize", fileHeaderSize);
            dumper1.dumpf(FORMAT, "unknown1", unknown1);
            dumper1.dumpf(FORMAT, "version", version);
            dumper1.dumpf(FORMAT, "unknown2", unknown2);
            dumper1.dumpf(FORMAT, "storageRevision", storageRevision);
            dumper1.dumpf(FORMAT, "segmentIndexOffset", segmentIndexOffset);
            dumper1.dumpf(FORMAT, "segmentIndexUnknown", segmentIndexUnknown);
            dumper1.dumpf(FORMAT, "segmentIndexEntryCount", segmentIndexEntryCount);
            dumper1.dumpf(FORMAT, "schemaIndexSegmentIndex", schemaIndexSegmentIndex);
            dumper1.dumpf(FORMAT, "dataIndexSegmentIndex", dataIndexSegmentIndex);
            dumper1.dumpf(FORMAT, "searchSegmentIndex", searchSegmentIndex);
            dumper1.dumpf(FORMAT, "fileSize", fileSize);
        });
    }
    
}
