/*
 * Reads one blob page from a DWG section stream and logs it. The constructor pulls five header
 * values in a fixed order, then the page bytes, and writeBody prints those values followed by a
 * hex dump of the bytes.
 */
package unnamed;

import de.torrino.autocad.CadRuntimeException;
import de.torrino.ac.io.dwg.BitFormat;
import de.torrino.ac.io.dwg.DwgFormatReader;
import de.torrino.ac.io.dwg.MessageSink;

import java.io.IOException;

class BlobPage extends Section {
    final long totalDataSize;
    final long pageStartOffset;
    final int pageIndex;
    final int pageCount;
    final long pageDataSize;
    final byte[] pageData;

    BlobPage(DwgFormatReader reader, SegmentHeader header) throws IOException {
        super(header);
        // The five reads below follow the stream layout. Reordering them would misread every later
        // field and the payload.
        totalDataSize = reader.readBitLongValue();
        pageStartOffset = reader.readBitLongValue();
        pageIndex = reader.readUnsignedInt();
        pageCount = reader.readUnsignedInt();
        pageDataSize = reader.readBitLongValue();
        // Rejects negative or over-int sizes before allocating, since an array length must be a
        // non-negative int.
        if (pageDataSize < 0L || pageDataSize > Integer.MAX_VALUE) {
            throw new CadRuntimeException("Page too large: " + pageDataSize);
        }
        pageData = new byte[(int) pageDataSize];
        // Fills the whole array, so exactly pageDataSize bytes must follow in the stream.
        reader.readFully(pageData);
    }

    @Override
    protected void writeBody(MessageSink sink) {
        sink.logFormatted("%s: %s", "totalDataSize", totalDataSize);
        sink.logFormatted("%s: %s", "pageStartOffset", pageStartOffset);
        sink.logFormatted("%s: %s", "pageIndex", pageIndex);
        sink.logFormatted("%s: %s", "pageCount", pageCount);
        sink.logFormatted("%s: %s", "pageDataSize", pageDataSize);
        // The payload goes to the sink through warning, not logFormatted.
        sink.warning(BitFormat.toHexDump(pageData));
    }
}
