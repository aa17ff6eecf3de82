/*
 * Immutable 8-bit signed value, written as a short under group code 281.
 */
package unnamed;

public class Int8Item implements TypedValue<Byte> {
    private final byte value;

    public Int8Item(byte value) {
        this.value = value;
    }

    @Override
    public DataType getType() {
        return DataType.Int8;
    }

    @Override
    public Byte getValue() {
        return value;
    }

    @Override
    public void visitEntity(ChangeListener listener) {

    }

    @Override
    public void visitTable(CountingWriter writer) {
        // The byte is widened with its sign, so -1 is written as -1; UInt8Item maps the same byte
        // to 255 instead.
        writer.addShort(281, value);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only another Int8Item with the same byte is equal.
        if (o == null || getClass() != o.getClass()) return false;

        Int8Item int8Item = (Int8Item) o;


        if (value != int8Item.value) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return value;
    }
}
