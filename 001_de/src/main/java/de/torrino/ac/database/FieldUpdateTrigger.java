/*
 * Maps the flags that choose when a field is evaluated to enum constants. Each constant wraps a
 * delegate built from its number and forwards subset, and and or to it; fromCode decodes a stored
 * group value into a flag set of these constants.
 */
package de.torrino.ac.database;

import unnamed.BitField;
import unnamed.BitSetOperations;
import unnamed.CodecRegistry;
import unnamed.EnumFlags;

/**
 * When a field is evaluated (FIELD group 91).
 */
public enum FieldUpdateTrigger implements BitSetOperations {
	/**
	 * The number in parentheses goes to CodecRegistry.of and here equals each constant's ordinal,
	 * 0 to 5.
	 */
	OnOpen(0),
	OnSave(1),
	InPlot(2),
	WhenPacked(3),
	OnRegeneration(4),
	OnDemand(5);

	/** The empty set. */
	public static final EnumFlags<FieldUpdateTrigger> enumType = EnumFlags.EMPTY_32.cast(FieldUpdateTrigger.class);

	private final BitSetOperations delegate;

	FieldUpdateTrigger(int bit) {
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
	public static EnumFlags<FieldUpdateTrigger> fromCode(int flags) {
		return EnumFlags.fromInt(flags, FieldUpdateTrigger.class);
	}
}
