/*
 * Reads the data records of a section. Offsets from a per-section index locate each record header,
 * and the gap to the next header's offset gives each record's size. readRecord picks a payload
 * type from a leading marker, and writeBody logs the records through DataRecordWriter.
 */
package unnamed;

import de.torrino.autocad.CadRuntimeException;
import de.torrino.ac.io.dwg.BitPosition;
import de.torrino.ac.io.dwg.DwgFormatReader;
import de.torrino.ac.io.dwg.MessageSink;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class DataRecordSection extends Section {
    final List<DataRecordHeader> records;

    public DataRecordSection(DwgFormatReader reader, DwgReader dwgReader, SegmentHeader header) throws IOException {
        super(header);
        // Index offsets are measured from this position, so it must be taken before any seek.
        BitPosition start = reader.getStreamPosition();
        Collection<DataIndex> index = dwgReader.dataIndexesFor(header.headerUnknown);
        records = new ArrayList<>(index.size());
        if (index.isEmpty()) {
            // Returning here keeps the later assert true, since the loops below need at least one
            // header.
            return;
        }
        for (DataIndex u : index) {
            reader.seekTo(start.plusBytes(u.localOffset));
            records.add(new DataRecordHeader(reader));
        }
        BitPosition objectStart = header.objectDataPage();
        DataRecordHeader prev = null;
        for (DataRecordHeader current: records) {
            if (prev != null) {
                // A record's size is the distance to the next header's offset, so headers must
                // come in ascending offset order.
                long size = current.localOffset - prev.localOffset;
                reader.seekTo(objectStart.plusBytes(prev.localOffset));
                readRecord(reader, dwgReader, prev, size);
            }
            prev = current;
        }
        // Last record
        assert prev != null;
        // The last record runs to the end of the segment minus the alignment offset. For example,
        // with offsets 0, 40 and 100, segment size 200 and alignment offset 20, the sizes are 40,
        // 60 and 80.
        long size = header.segmentSize
                - header.objectDataAlignmentOffset
                - prev.localOffset;
        reader.seekTo(objectStart.plusBytes(prev.localOffset));
        readRecord(reader, dwgReader, prev, size);
    }

    private void readRecord(DwgFormatReader reader, DwgReader dwgReader, DataRecordHeader prev, long size)
            throws IOException {
        int marker = reader.readUnsignedInt();
        // This marker selects a blob record.
        if (marker == 0xBB106BB1) {
            prev.payload = new BlobRecord();
        } else if ((marker + 4 <= size) && marker > 0) {
            prev.payload = new SimpleDataRecord(marker);
        } else {
            throw new CadRuntimeException("Unknown data record size " + marker);
        }
        prev.payload.read(reader, dwgReader);
    }

    Iterable<DataRecordHeader> getRecords() {
        return records;
    }

    @Override
    protected void writeBody(MessageSink sink) {
        sink.logWithCallback("Data Records", new DataRecordWriter(this));
    }

}
