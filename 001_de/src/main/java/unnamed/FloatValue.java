/*
 * Float32 value that writes itself to a CountingWriter under code 41 and compares with
 * Float.compare.
 */
package unnamed;

public class FloatValue implements TypedValue<Float> {

	private final float value;

	public FloatValue(final float value) {
		this.value = value;
	}

	@Override
	public DataType getType() {
		return DataType.Float32;
	}

	@Override
	public Float getValue() {
		return Float.valueOf(this.value);
	}

	@Override
	public void visitEntity(final ChangeListener l) {
		// nothing to visit
	}

	@Override
	public void visitTable(final CountingWriter w) {
		// The float widens exactly to double for the writer.
		w.addDouble(41, this.value);
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if ((o == null) || (getClass() != o.getClass())) {
			return false;
		}

		final FloatValue value1 = (FloatValue) o;

		// Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f.
		return Float.compare(value1.value, this.value) == 0;
	}

	@Override
	public int hashCode() {
		// The != test is numeric, so +0.0f and -0.0f both hash to 0; equals tells them apart,
		// which the hash contract allows.
		return (this.value != +0.0f ? Float.floatToIntBits(this.value) : 0);
	}

}
