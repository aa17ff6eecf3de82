/*
 * Holds an immutable boolean group value, writes it through GroupSink.addBoolean and exposes it
 * boxed through getValue.
 */
package unnamed;

import de.torrino.ac.AcRuntimeException;

public final class BooleanElement extends GroupValue {

	private final boolean value;

	public BooleanElement(final short code, final boolean value) {
		super(code);
		this.value = value;

		// The constructor rejects any group code whose type code is not 3, 8 or 9.
		switch (getType().getTypeCode()) {
		case 3:
		case 8:
		case 9:
			break;
		default:
			throw new AcRuntimeException("err!GroupCode", Short.valueOf(code), "BOOLEAN");
		}
	}

	@Override
	public Object getValue() {
		return Boolean.valueOf(this.value);
	}

	@Override
	public void writeTo(final GroupSink sink) {
		sink.addBoolean(getGroupCode(), this.value);
	}

	@Override
	public GroupValue withCode(final short newGroupCode) {
		// An unchanged code reuses this instance, and a new code is checked again by the
		// constructor.
		return newGroupCode == getGroupCode() ? this : new BooleanElement(newGroupCode, this.value);
	}

}
