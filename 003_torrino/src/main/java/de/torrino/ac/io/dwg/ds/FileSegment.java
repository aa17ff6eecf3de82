package de.torrino.ac.io.dwg.ds;

import de.torrino.ac.io.dwg.Dumpable;
import de.torrino.ac.io.dwg.Dumper;
import de.torrino.annotation.NotNull;

/**
 * Base type for all file segments.
 */
abstract class FileSegment implements Dumpable {
    /**
     * Pattern "label: value" shared by the dump output of all segments.
     */
    final protected static String FORMAT = "%s: %s";

    @NotNull
    final SegmentHeader segmentHeader;

    /**
     * Creates a file segment with a given {@link SegmentHeader}.
     *
     * @param segmentHeader the segment header
     */
    protected FileSegment(@NotNull final SegmentHeader segmentHeader) {
        this.segmentHeader = segmentHeader;
    }

    /**
     * Dumps the information specific to this file segment.
     *
     * @param dumper the dumper to dump this segment
     */
    protected abstract void dumpInternal(@NotNull final Dumper dumper);

    /**
     * Writes the segment header first, then the subclass part, under a title naming the segment
     * type.
     */
    @Override
    public void dump(@NotNull final Dumper dumper) {
        dumper.wrap(String.format("Segment %s", this.segmentHeader.segmentType), dumper1 -> {
            segmentHeader.dump(dumper1);
            dumpInternal(dumper1);
        });
    }
}
