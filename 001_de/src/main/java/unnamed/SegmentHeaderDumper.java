/*
 * Logs a segment header's fields as "label: value" lines; SegmentHeader.accept nests this output
 * under "Segment Header".
 */
package unnamed;

import de.torrino.ac.io.dwg.MessageSink;
import de.torrino.ac.io.dwg.MessageSource;

class SegmentHeaderDumper implements MessageSource {
  final SegmentHeader header;

  SegmentHeaderDumper(SegmentHeader h) {
    header = h;
  }

  @Override
  public void accept(MessageSink sink) {
    sink.logFormatted("%s: %s", "startPosition", header.startPosition);
    sink.logFormatted("%s: %s", "signature", header.signature);
    // Prints the enum constant's name, for example "segmentType: Data", not the six-byte tag.
    sink.logFormatted("%s: %s", "segmentType", header.segmentType);
    sink.logFormatted("%s: %s", "unknown1", header.unknown1);
    sink.logFormatted("%s: %s", "segmentSize", header.segmentSize);
    sink.logFormatted("%s: %s", "unknown2", header.unknown2);

    sink.logFormatted("%s: %s", "dataStorageRevision", header.dataStorageRevision);
    sink.logFormatted("%s: %s", "unknown3", header.unknown3);

    // Raw values in 16-byte units; a value of 4 means 64 bytes past startPosition.
    sink.logFormatted("%s: %s", "systemDataAlignmentOffset", header.systemDataAlignmentOffset);
    sink.logFormatted("%s: %s", "objectDataAlignmentOffset", header.objectDataAlignmentOffset);
  }

}
