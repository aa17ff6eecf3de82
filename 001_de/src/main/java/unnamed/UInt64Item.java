/*
 * Immutable 64-bit value of type UInt64, kept in a signed long, written as handle text and
 * compared by exact class and value.
 */
package unnamed;

import de.torrino.ac.database.Handle;

public class UInt64Item implements TypedValue<Long> {
    private final long value;

    public UInt64Item(final long value) {
        this.value = value;
    }

    @Override
    public DataType getType() {
        return DataType.UInt64;
    }

    @Override
    public Long getValue() {
        return value;
    }

    @Override
    public void visitEntity(ChangeListener listener) {

    }

    @Override
    public void visitTable(CountingWriter writer) {
        // 320 is a handle code: written as the handle's text, which UInt64Codec parses back.
        writer.addString(320, Handle.format(value));
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match keeps it apart from an Int64Item with the same bits.
        if (o == null || getClass() != o.getClass()) return false;

        UInt64Item that = (UInt64Item) o;


        if (value != that.value) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // XOR of the high and low halves; example: -1L folds to 0.
        return (int) (value ^ (value >>> 32));
    }
}
