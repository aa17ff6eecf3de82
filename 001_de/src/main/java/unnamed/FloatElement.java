/*
 * Holds an immutable double group value whose type code must be 4, writes it through
 * GroupSink.addDouble and exposes it unboxed through getDouble.
 */
package unnamed;

import de.torrino.ac.AcRuntimeException;

public final class FloatElement extends GroupValue {

	private final double value;

	public FloatElement(final short code, final double value) {
		super(code);
		this.value = value;

		if (getType().getTypeCode() != 4) {
			throw new AcRuntimeException("err!GroupCode", Short.valueOf(code), "FLOAT");
		}
	}

	@Override
	public Object getValue() {
		return Double.valueOf(this.value);
	}

	@Override
	public void writeTo(final GroupSink sink) {
		sink.addDouble(getGroupCode(), this.value);
	}

	public double getDouble() {
		return this.value;
	}

	@Override
	public GroupValue withCode(final short newGroupCode) {
		// An unchanged code reuses this instance; a new code goes through the constructor, so it
		// must also map to type code 4.
		return newGroupCode == getGroupCode() ? this : new FloatElement(newGroupCode, this.value);
	}

}
