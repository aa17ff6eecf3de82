package unnamed;

import de.torrino.ac.database.OleObject;
import de.torrino.ac.io.dwg.DwgFormatReader;
import java.io.IOException;

/**
 * Base reader for OLE entities which carry a block of raw data.
 */
abstract class RawEntityReader<T extends OleObject<T>> extends AbstractObjectCodec<T> {

    /**
     * Reads a single record of raw entity data.
     *
     * @param reader    The reader to use.
     * @param bitStream The record, used for its end position.
     * @param entity    The entity to apply.
     * @throws IOException If something went wrong while reading.
     */
    @Override
    protected void readFields(DwgFormatReader reader, ChunkRecord bitStream, T entity) throws IOException {
        // The type short is kept and passed to writeRecordField with the data, so it must be read
        // first.
        final short type = reader.readShort();
        // The second short is read only to move past it; its value is not used.
        reader.readShort();
        // If less than 10 remains before the record's end position, the entity keeps no raw data.
        if (bitStream.getResolvedPos().getRawBits() - reader.getStreamPosition().getRawBits() < 10) {
            return;
        }
        final int size = reader.readSignedInt();
        // Size must be positive and at most a eighth of the remaining distance (800 remaining
        // allows 100 bytes); otherwise nothing is read.
        if (size > 0 && size <= (bitStream.getResolvedPos().getRawBits() - reader.getStreamPosition().getRawBits()) / 8) {
            final byte[] buffer = new byte[size];
            reader.readFully(buffer);
            reader.setObjectData(entity, type, buffer);
        }
    }
}
