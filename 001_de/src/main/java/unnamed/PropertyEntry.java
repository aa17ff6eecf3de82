/*
 * Decodes one property of a schema entry. It reads flags and a name index first. Unless flag bit
 * value 2 is set, it then reads a type, whose byte size comes from TYPE_SIZES or, for type 14,
 * from the stream. Type 1 adds a format word and type 8 an extra word. A 16-bit value count and
 * the raw value bytes follow. accept logs the result through PropertyEntryWriter.
 */
package unnamed;

import de.torrino.autocad.CadRuntimeException;
import de.torrino.ac.io.dwg.DwgFormatReader;
import de.torrino.ac.io.dwg.MessageSink;
import de.torrino.ac.io.dwg.MessageSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

class PropertyEntry implements MessageSource {

    /**
     * Indexed by type: type 3 gives 1 byte and type 6 gives 8 bytes. Types 0, 1, 13, 14 and 15 map
     * to 0, so they carry no fixed-size value.
     */
    private static final int[] TYPE_SIZES = {0, 0, 2, 1, 2, 4, 8, 1, 2, 4, 8, 4, 8, 0, 0, 0};

    final int flags;
    final int nameIndex;
    final int type;
    final int size; // bytes
    final int format;
    final int extra;
    final int valueCount;
    final byte[] value;

    PropertyEntry(DwgFormatReader reader) throws IOException {
        this.flags = reader.readUnsignedInt();
        this.nameIndex = reader.readUnsignedInt();

        // When flag bit value 2 is set, type and size are both zero. No type-specific word and no
        // value bytes are then read.
        if ((flags & 2) == 0) {
            // common fields
            this.type = reader.readUnsignedInt();
            if (type == 14) {
                this.size = reader.readUnsignedInt();
                // A negative size is rejected before any bytes are read.
                if (this.size < 0) {
                    throw new CadRuntimeException("Invalid property size " + this.size);
                }
            } else {
                if (type >= TYPE_SIZES.length || type < 0) {
                    throw new CadRuntimeException("Unknown property type " + type);
                }
                this.size = TYPE_SIZES[type];
            }
        } else {
            this.type = 0;
            this.size = 0;
        }

        // read depending on type
        switch (type) {
            case 1:
                this.format = reader.readUnsignedInt();
                this.extra = 0;
                break;
            case 8:
                this.format = 0;
                this.extra = reader.readUnsignedInt();
                break;
            default:
                this.extra = 0;
                this.format = 0;
        }
        // The raw 16-bit count is widened as unsigned, so all bits set gives 65535 rather than -1.
        this.valueCount = ByteUtils.toUnsignedInt(reader.readRawShort());

        // A size of zero leaves value null. PropertyEntryWriter relies on that to skip the value
        // dump.
        if (this.size != 0) {
            this.value = readBytes(reader, this.size);
        } else {
            this.value = null;
        }
    }

    /**
     * Reads in chunks of at most 8192 bytes, so a large declared size is never allocated in one
     * piece. For example, 20000 bytes are read as 8192, 8192 and 3616.
     */
    private static byte[] readBytes(DwgFormatReader reader, int size) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(size, 8192));
        int remaining = size;
        while (remaining > 0) {
            final byte[] chunk = new byte[Math.min(remaining, 8192)];
            reader.readFully(chunk);
            out.write(chunk, 0, chunk.length);
            remaining -= chunk.length;
        }
        return out.toByteArray();
    }

    @Override
    public void accept(MessageSink sink) {
        sink.logWithCallback("Property", new PropertyEntryWriter(this));
    }
}
