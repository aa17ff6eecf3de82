/*
 * Immutable 32-bit signed value, written under group code 92 and compared by exact class and
 * value.
 */
package unnamed;

public class Int32Item implements TypedValue<Integer> {
    private final int value;

    public Int32Item(final int n) {
        this.value = n;
    }

    @Override
    public DataType getType() {
        return DataType.Int32;
    }

    @Override
    public Integer getValue() {
        return value;
    }

    @Override
    public void visitEntity(ChangeListener listener) {

    }

    @Override
    public void visitTable(CountingWriter writer) {
        writer.addInt(92, value);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match keeps it apart from UInt32Item, even when the numbers are equal.
        if (o == null || getClass() != o.getClass()) return false;

        Int32Item int32Item = (Int32Item) o;


        if (value != int32Item.value) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The value is its own hash code.
        return value;
    }
}
