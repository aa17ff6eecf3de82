/*
 * Reads a multi-insert block reference. The inherited insert fields come first, followed by the
 * grid of columns and rows and the spacing between them.
 */
package unnamed;

import de.torrino.ac.database.MultiInsert;
import de.torrino.ac.io.dwg.DwgFormatReader;
import java.io.IOException;

class BlockReferenceMultiReader extends AbstractInsertReader<MultiInsert> {

    @Override
    protected MultiInsert create(DwgFormatReader reader) {
        return new MultiInsert(reader.getDocument());
    }

    @Override
    protected void readFields(DwgFormatReader reader, ChunkRecord bitStream, MultiInsert multi) throws IOException {
        // The parent's insert fields come before the grid values in the stream, so this call must
        // run first or every later read would start at the wrong position.
        super.readFields(reader, bitStream, multi);
        // The column count is read before the row count, and each short goes through
        // ByteUtils.toUnsignedInt before it is stored.
        multi.setColumnCount(ByteUtils.toUnsignedInt(reader.readShort()));
        multi.setRowCount(ByteUtils.toUnsignedInt(reader.readShort()));
        multi.setColumnSpacing(reader.readDouble());
        multi.setRowSpacing(reader.readDouble());
    }

    @Override
    public String getDxfName() {
        return "INSERT (multi)";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbBlockReference";
    }
}
