package de.torrino.ac.io.dwg;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * A byte buffer which can append copies of bytes already written.
 */
public class RepeatingByteBuffer extends ByteArrayOutputStream {

    public RepeatingByteBuffer(int initialSize) {
        super(initialSize);
    }

    /**
     * Appends {@code length} bytes copied from {@code offset} bytes back, repeating the copied range if
     * {@code length} exceeds {@code offset}.
     */
    public void appendRepeated(int offset, int length) {
        // The backing array is not grown here, so it must already have room for length more bytes.
        // offset must lie in 1..count, or 0 only when length is 0. Example: on "ab",
        // appendRepeated(2, 5) appends "ababa".
        if (length <= offset) {
            System.arraycopy(buf, count - offset, buf, count, length);
            count += length;
        } else {
            int repetitions = length / offset;
            for (int i = 0; i < repetitions; ++i) {
                // Each whole copy is read just behind the current end, so later copies repeat
                // bytes that earlier copies wrote.
                appendRepeated(offset, offset);
            }
            int rest = length % offset;
            if (rest > 0) {
                appendRepeated(offset, rest);
            }
        }
    }

    public int getCount() {
        return count;
    }

    @Override
    public synchronized byte[] toByteArray() {
        // A full buffer hands out its internal array itself rather than a copy.
        if (count == buf.length) return buf;
        return super.toByteArray();
    }

    @Override
    public synchronized String toString() {
        // Prints the whole backing array, including the unused bytes past count.
        return Arrays.toString(buf);
    }
}
