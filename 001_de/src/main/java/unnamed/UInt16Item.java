/*
 * Immutable 16-bit value of type UInt16, stored in a signed short and written with addShortPair
 * under group code 71.
 */
package unnamed;

public class UInt16Item implements TypedValue<Short> {
    private final short value;

    public UInt16Item(final short n) {
        this.value = n;
    }

    @Override
    public DataType getType() {
        return DataType.UInt16;
    }

    @Override
    public Short getValue() {
        return value;
    }

    @Override
    public void visitEntity(ChangeListener listener) {

    }

    @Override
    public void visitTable(CountingWriter writer) {
        writer.addShortPair(71, value);
    }


    @Override 
    public boolean equals(Object o) {
        if (this == o) return true;
        // The class must match exactly, so it never equals an Int16Item with the same bits.
        if (o == null || getClass() != o.getClass()) return false;

        UInt16Item int16Item = (UInt16Item) o;


        if (value != int16Item.value) return false;

        return true;
    }

    @Override 
    public int hashCode() {
        // Hashes the signed short, so 0xFFFF hashes to -1.
        return value;
    }
}
