/*
 * Value state flags held as a bit set. Each constant delegates its bit operations to a codec built
 * from its bit number, and setOf maps an int read from the stream to an EnumFlags set.
 */
package de.torrino.ac.database;

import unnamed.BitSetOperations;
import unnamed.BitField;
import unnamed.EnumFlags;
import unnamed.CodecRegistry;

public enum ValueState implements BitSetOperations {
	Empty(0);

	private final BitSetOperations delegate;

	ValueState(final int bit) { this.delegate = CodecRegistry.of(bit); }

	public static EnumFlags<ValueState> DEFAULT_SET = EnumFlags.fromInt(0, ValueState.class);
	public static EnumFlags<ValueState> SINGLE_SET = EnumFlags.fromInt(Integer.valueOf(0x1), ValueState.class);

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

	public static EnumFlags<ValueState> setOf(final int value) {
		// The values 0 and 1 return the preset shared sets, so those instances are reused; any
		// other value goes through EnumFlags.fromInt.
		switch (value) {
			case 0:
				return DEFAULT_SET;
			case 1:
				return SINGLE_SET;
			default:
				return EnumFlags.fromInt(value, ValueState.class);
		}
	}
}
