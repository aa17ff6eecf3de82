/*
 * Immutable 64-bit signed value, written under group code 160 and compared by exact class and
 * value.
 */
package unnamed;

public class Int64Item implements TypedValue<Long> {
    private final long value;

    public Int64Item(final long value) {
        this.value = value;
    }

    @Override
    public DataType getType() {
        return DataType.Int64;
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
        writer.addLong(160, value);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Int64Item int64Item = (Int64Item) o;


        if (value != int64Item.value) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the high half into the low half by XOR, the same scheme as Long.hashCode; example:
        // 1L << 32 hashes to 1.
        return (int) (value ^ (value >>> 32));
    }
}
