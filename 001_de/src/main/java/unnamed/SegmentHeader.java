/*
 * Parses one segment header in a fixed field order: a raw short signature, a six-byte type tag,
 * eight unsigned 32-bit values and eight padding bytes. The stream position before the signature
 * is kept, so the system and object data pages can be located relative to it.
 */
package unnamed;

import de.torrino.ac.io.dwg.BitPosition;
import de.torrino.ac.io.dwg.DwgFormatReader;
import de.torrino.ac.io.dwg.MessageSink;
import de.torrino.ac.io.dwg.MessageSource;

import java.io.IOException;

class SegmentHeader implements MessageSource {
  final BitPosition startPosition;
  final short signature;
  final SegmentType segmentType;
  final int headerUnknown;
  final int unknown1;
  final int segmentSize;
  final int unknown2;

  final int dataStorageRevision;

  final int unknown3;
  final int systemDataAlignmentOffset;
  final int objectDataAlignmentOffset;

  final byte[] padding = new byte[8];

  SegmentHeader(DwgFormatReader reader) throws IOException {
    // Captured before any read, so page offsets are measured from the signature.
    startPosition = reader.getStreamPosition();
    signature = reader.readRawShort();
    segmentType = SegmentType.fromStream(reader);
    headerUnknown = reader.readUnsignedInt();
    unknown1 = reader.readUnsignedInt();
    segmentSize = reader.readUnsignedInt();
    unknown2 = reader.readUnsignedInt();

    dataStorageRevision = reader.readUnsignedInt();
    unknown3 = reader.readUnsignedInt();

    // both offsets count in 16-byte units from the start position
    systemDataAlignmentOffset = reader.readUnsignedInt();
    objectDataAlignmentOffset = reader.readUnsignedInt();

    // Consumes the padding so the reader ends just past the header.
    reader.readFully(padding);
  }

  BitPosition systemDataPage() {
    // Shifting left by 4 multiplies by 16: an offset of 3 yields startPosition plus 48 bytes.
    return startPosition.plusBytes(systemDataAlignmentOffset << 4);
  }

  BitPosition objectDataPage() {
    return startPosition.plusBytes(objectDataAlignmentOffset << 4);
  }

  @Override
  public void accept(MessageSink sink) {
    sink.logWithCallback("Segment Header", new SegmentHeaderDumper(this));
  }
}
