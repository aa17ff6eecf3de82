/*
 * One ID index read from the stream: a bit-long handle value, then a bit-long count followed by
 * that many bit-long indexes. describe logs it as an "ID Index" group through IdIndexWriter.
 */
package unnamed;

import de.torrino.autocad.CadRuntimeException;
import de.torrino.ac.io.dwg.DwgFormatReader;
import de.torrino.ac.io.dwg.MessageSink;

import java.util.Arrays;

class IdIndex {

    final long handle;
    final long[] indexes;

    IdIndex(DwgFormatReader reader) {
        this.handle = reader.readBitLongValue();

        this.indexes = readBitLongs(reader, reader.readBitLongValue());
    }

    /**
     * A count outside 0..Integer.MAX_VALUE is rejected. The array starts at no more than 1024
     * slots and doubles when full, capped at count. For a count of 3000, it grows 1024, then 2048,
     * then 3000. A count of 0 yields an empty array.
     */
    private static long[] readBitLongs(DwgFormatReader reader, long count) {
        if (count < 0 || count > Integer.MAX_VALUE) {
            throw new CadRuntimeException("Invalid index count " + count);
        }
        long[] values = new long[(int) Math.min(count, 1024L)];
        for (int j = 0; j < count; j++) {
            if (j == values.length) {
                values = Arrays.copyOf(values, (int) Math.min(count, 2L * j));
            }
            values[j] = reader.readBitLongValue();
        }
        return values;
    }

    public void describe(MessageSink sink) {
        sink.logWithCallback("ID Index", new IdIndexWriter(this));
    }
}
