/*
 * Immutable 8-bit value of type UInt8, kept in a signed byte and written as 0..255 under group
 * code 282.
 */
package unnamed;

public class UInt8Item implements TypedValue<Byte> {
    private final byte value;

    public UInt8Item(byte value) {
        this.value = value;
    }

    @Override
    public DataType getType() {
        return DataType.UInt8;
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
        // Adds 256 to negative bytes to recover the unsigned value; for example, byte -1 becomes
        // 255 and byte 127 stays 127.
        int unsigned = value < 0? value + 256 : value;
        writer.addShort(282, unsigned);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UInt8Item int8Item = (UInt8Item) o;


        if (value != int8Item.value) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the signed byte, not the unsigned value.
        return value;
    }
}
