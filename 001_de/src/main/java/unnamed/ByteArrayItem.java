/*
 * Wraps a byte array as a typed value that writes its length and contents to a CountingWriter and
 * compares by content.
 */
package unnamed;

import java.util.Arrays;

public class ByteArrayItem implements TypedValue<byte[]> {

    /**
     * Holds the caller's array itself, and getBytes and getValue hand out that same reference, so
     * changes on either side show through.
     */
    private final byte[] data;

    public ByteArrayItem( byte[] data ) {
        this.data = data;
    }

    @Override
    public DataType getType() {
        return DataType.ByteArray;
    }

    public byte[] getBytes() {
        return data;
    }

    @Override
    public void visitEntity(final ChangeListener listener) {
    }

    /**
     * Writes the length first and then the raw bytes, each with its fixed numeric first argument.
     */
    @Override
    public void visitTable( CountingWriter output ) {
        output.addInt(94, data.length);
        output.addBytes(310, data);
    }

    @Override
    public boolean equals(final Object o) {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;

        final ByteArrayItem that = (ByteArrayItem) o;

        // Compares contents rather than identity, which matches the Arrays.hashCode used in
        // hashCode.
        return Arrays.equals(data, that.data);

    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public byte[] getValue() {
        return getBytes();
    }
}
