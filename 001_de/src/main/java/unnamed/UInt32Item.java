/*
 * Immutable 32-bit value of type UInt32, kept in a signed int and written with addAlternateInt
 * under group code 93.
 */
package unnamed;

public class UInt32Item implements TypedValue<Integer> {
    private final int value;

    public UInt32Item(final int n) {
        this.value = n;
    }

    @Override
    public DataType getType() {
        return DataType.UInt32;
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
        writer.addAlternateInt(93, value);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UInt32Item that = (UInt32Item) o;


        // Compares raw bits, so the unsigned meaning plays no part in equality.
        if (value != that.value) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The signed int is its own hash.
        return value;
    }
}
