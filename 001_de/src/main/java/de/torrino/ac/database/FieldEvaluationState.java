/*
 * Maps a field's evaluation state flags to enum constants. Each constant builds a bit-set delegate
 * from its number and forwards the subset, and and or operations to it, while fromCode turns a
 * stored group value into a flag set.
 */
package de.torrino.ac.database;

import unnamed.BitField;
import unnamed.BitSetOperations;
import unnamed.CodecRegistry;
import unnamed.EnumFlags;

/**
 * The state of a field (FIELD group 94).
 */
public enum FieldEvaluationState implements BitSetOperations {
	Initialized(0),
	Compiled(1),
	Modified(2),
	Evaluated(3),
	Cached(4);

	/** The empty set. */
	public static final EnumFlags<FieldEvaluationState> enumType = EnumFlags.EMPTY_32.cast(FieldEvaluationState.class);

	private final BitSetOperations delegate;

	/**
	 * Each constant gets one delegate, created during enum initialisation. The number passed to
	 * CodecRegistry.of equals the constant's ordinal here, 0 to 4.
	 */
	FieldEvaluationState(int bit) {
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
	public static EnumFlags<FieldEvaluationState> fromCode(int flags) {
		return EnumFlags.fromInt(flags, FieldEvaluationState.class);
	}
}
