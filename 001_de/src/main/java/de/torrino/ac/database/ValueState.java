package de.torrino.ac.database;

import unnamed.BitSetOperations;
import unnamed.BitField;
import unnamed.EnumFlags;
import unnamed.CodecRegistry;

public enum ValueState implements BitSetOperations {
	/**
	 * Empty has mask 0, so its own bits cannot mark any value as empty.
	 */
	Empty(0x0);

	private final BitSetOperations delegate;

	ValueState(final int mask) { this.delegate = CodecRegistry.forBits(mask); }

	public static EnumFlags<ValueState> DEFAULT_SET = EnumFlags.FACTORY.createFor(ValueState.class);
	/**
	 * SINGLE_SET is built from raw bit 0x1, not from a constant, and is shared for flag value 1.
	 */
	public static EnumFlags<ValueState> SINGLE_SET = EnumFlags.of(Integer.valueOf(0x1), ValueState.class);

	@Override
	public boolean isSubsetOf(final BitField other) {
		return delegate.isSubsetOf(other);
	}

	@Override
	public BitField and(final BitField mask) {
		return delegate.and(mask);
	}

	@Override
	public BitField or(final BitField others) {
		return delegate.or(others);
	}

	/**
	 * The shared sets are returned for 0 and 1, so callers must not modify the result.
	 */
	public static EnumFlags<ValueState> setOf(final int value) {
		switch (value) {
			case 0:
				return DEFAULT_SET;
			case 1:
				return SINGLE_SET;
			default:
				return EnumFlags.of(value, ValueState.class);
		}
	}
}
