package de.torrino.ac.database;

import unnamed.BitField;
import unnamed.BitSetOperations;
import unnamed.CodecRegistry;
import unnamed.EnumFlags;

/**
 * The filing options of a field (FIELD group 92).
 */
public enum FieldResultFlag implements BitSetOperations {
	DontFileFieldResult(0);

	/** The empty set. */
	public static final EnumFlags<FieldResultFlag> enumType = EnumFlags.EMPTY_32.cast(FieldResultFlag.class);

	private final BitSetOperations delegate;

	/**
	 * The only constant. Its delegate, built from the number, answers every set operation, so
	 * changing the number changes which bit it matches.
	 */
	FieldResultFlag(int bit) {
		delegate = CodecRegistry.of(bit);
	}

	@Override
	public boolean isSubsetOf(BitField superset) {
		return delegate.isSubsetOf(superset);
	}

	@Override
	public BitField and(BitField b) {
		return delegate.and(b);
	}

	@Override
	public BitField or(BitField b) {
		return delegate.or(b);
	}

	/**
	 * The flags set in the given group value.
	 */
	public static EnumFlags<FieldResultFlag> fromCode(int flags) {
		return EnumFlags.fromInt(flags, FieldResultFlag.class);
	}
}
