/*
 * Logs the file-level segment table one field per line as "label: value", in the order
 * SegmentTable reads the fields, for example "segmentIndexEntryCount: 3". SegmentTable.accept
 * nests this output under a "SectionHeader" section.
 */
package unnamed;

import de.torrino.ac.io.dwg.MessageSink;
import de.torrino.ac.io.dwg.MessageSource;

class SectionHeaderDumper implements MessageSource {
  final SegmentTable header;

  SectionHeaderDumper(SegmentTable h) {
    header = h;
  }

  @Override
  public void accept(MessageSink sink) {
    sink.logFormatted("%s: %s", "fileSignature", header.fileSignature);
    sink.logFormatted("%s: %s", "fileHeaderSize", header.fileHeaderSize);
    sink.logFormatted("%s: %s", "unknown1", header.unknown1);
    sink.logFormatted("%s: %s", "version", header.version);
    sink.logFormatted("%s: %s", "unknown2", header.unknown2);

    sink.logFormatted("%s: %s", "storageRevision", header.storageRevision);

    // These three describe the segment index, and the entry count is the number of entries
    // SegmentIndex reads.
    sink.logFormatted("%s: %s", "segmentIndexOffset", header.segmentIndexOffset);
    sink.logFormatted("%s: %s", "segmentIndexUnknown", header.segmentIndexUnknown);
    sink.logFormatted("%s: %s", "segmentIndexEntryCount", header.segmentIndexEntryCount);

    // The schema, data and search values follow in the same order as they are read from the file.
    sink.logFormatted("%s: %s", "schemaIndexSegmentIndex", header.schemaIndexSegmentIndex);

    sink.logFormatted("%s: %s", "dataIndexSegmentIndex", header.dataIndexSegmentIndex);

    sink.logFormatted("%s: %s", "searchSegmentIndex", header.searchSegmentIndex);

    // Logged last, matching its position as the final field read.
    sink.logFormatted("%s: %s", "fileSize", header.fileSize);
  }
}
