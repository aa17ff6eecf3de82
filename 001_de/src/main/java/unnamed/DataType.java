/*
 * Lists the value types, each bound to the parser for it, and resolves integer codes to constants,
 * falling back to Invalid; parsers call requireGroupCode to reject group codes they do not handle.
 */
package unnamed;

import de.torrino.ac.AcRuntimeException;

public enum DataType {
	/**
	 * Invalid has no parser, so getCodec returns null for it.
	 */
	Invalid(null),
	Boolean(new BooleanCodec()),
	Keyword(new KeywordCodec()),
	Int8(new Int8Codec()),
	Int16(new Int16Codec()),
	Int32(new Int32Codec()),
	Int64(new Int64Codec()),
	UInt8(new UInt8Codec()),
	UInt16(new UInt16Codec()),
	UInt32(new UInt32Codec()),
	UInt64(new UInt64Codec()),
	Float32(new Float32Codec()),
	Float64(new Float64Codec()),
	String(new StringCodec()),
	Stream(new StreamCodec()),
	ByteArray(new ByteArrayCodec());

	private final ValueParser<?> codec;

	DataType(final ValueParser<?> codec) {
		this.codec = codec;
	}

	public ValueParser<?> getCodec() {
		return this.codec;
	}

	/**
	 * Cached once because values() returns a new array on each call.
	 */
	private final static DataType[] ALL_VALUES = values();

	public static DataType fromCode(final int v) {
		return EnumUtils.getByOrdinalOr(ALL_VALUES, v, Invalid);
	}

	/**
	 * Returns when the value's group code equals any listed code; an empty list always throws with
	 * the actual code.
	 */
	static void requireGroupCode(final GroupValue value, final short... anyOf) {
		final short cd = value.getGroupCode();
		for (final short anyCode : anyOf) {
			if (anyCode == cd) {
				return;
			}
		}
		throw new AcRuntimeException("err!UnexpectedGroup", cd);
	}

}
