/*
 * Immutable 16-bit signed value written under group code 70 and compared by exact class and value.
 */
package unnamed;

public class Int16Item implements TypedValue<Short> {
    private final short value;

    public Int16Item(final short n) {
        value = n;
    }

    @Override
    public DataType getType() {
        return DataType.Int16;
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
        writer.addShort(70, value);
    }

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// The getClass check means an Int16Item never equals a UInt16Item holding the same short.
		if (o == null || getClass() != o.getClass()) return false;
	
		Int16Item int16Item = (Int16Item) o;
	
	
		if (value != int16Item.value) return false;
	
		return true;
	}
	
	@Override
	public int hashCode() {
		// The short widens to int, so -1 hashes to -1.
		return value;
	}
}
