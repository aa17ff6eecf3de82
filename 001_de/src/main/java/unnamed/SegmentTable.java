/*
 * Reads the file-level segment table as fourteen consecutive unsigned 32-bit values, assigned in
 * declaration order. The order of the reads is the file layout, so reordering them shifts every
 * later field. SegmentIndex uses segmentIndexEntryCount to know how many entries to read, and
 * accept hands the fields to SectionHeaderDumper for logging.
 */
package unnamed;

import de.torrino.ac.io.dwg.DwgFormatReader;
import de.torrino.ac.io.dwg.MessageSink;
import de.torrino.ac.io.dwg.MessageSource;

class SegmentTable implements MessageSource {
  final int fileSignature;

  final int fileHeaderSize;

  final int unknown1;

  final int version;

  final int unknown2;

  final int storageRevision;

  final int segmentIndexOffset;

  final int segmentIndexUnknown;

  final int segmentIndexEntryCount;

  final int schemaIndexSegmentIndex;

  final int dataIndexSegmentIndex;

  final int searchSegmentIndex;

  final int reserved;

  final int fileSize;


  SegmentTable(DwgFormatReader reader) {
    reader.getStreamPosition().getByteOffset();

    fileSignature = reader.readUnsignedInt();
    fileHeaderSize = reader.readUnsignedInt();
    unknown1 = reader.readUnsignedInt();
    version = reader.readUnsignedInt();
    unknown2 = reader.readUnsignedInt();

    storageRevision = reader.readUnsignedInt();

    segmentIndexOffset = reader.readUnsignedInt();
    segmentIndexUnknown = reader.readUnsignedInt();
    segmentIndexEntryCount = reader.readUnsignedInt();

    schemaIndexSegmentIndex = reader.readUnsignedInt();

    dataIndexSegmentIndex = reader.readUnsignedInt();

    searchSegmentIndex = reader.readUnsignedInt();

    // Read so that fileSize is taken from the slot after it.
    reserved = reader.readUnsignedInt();

    fileSize = reader.readUnsignedInt();
  }

  @Override
  public void accept(MessageSink sink) {
    sink.logWithCallback("SectionHeader", new SectionHeaderDumper(this));
  }
}
