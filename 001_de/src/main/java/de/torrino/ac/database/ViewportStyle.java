package de.torrino.ac.database;

import unnamed.BitField;
import unnamed.BitSetOperations;
import unnamed.CodecRegistry;
import unnamed.EnumFlags;

public enum ViewportStyle implements BitSetOperations
{
	/**
	 * These values feed CodecRegistry.of and define the stored bits, so they must stay stable.
	 */
	Invisible(0),
	Fixed(1),
	Check(2),
	Predefined(3)
	;

	/** An EnumFlags wrapper of the enum type */
	public static final EnumFlags<ViewportStyle> VALUES_TYPED
		= EnumFlags.fromShort(0, ViewportStyle.class);
	/** An EnumFlags wrapper of the full set */
	public static final EnumFlags<ViewportStyle> ALL_VALUES
		= EnumFlags.ofElementsInterned16(values());
	/** The bit set code for this enum value */
	private final BitSetOperations code;

	ViewportStyle(final int value)
	{
		this.code = CodecRegistry.of(value);
	}

	/**
	 * The bit operations below all delegate to the code built from the constructor value.
	 */
	@Override
	public boolean isSubsetOf(final BitField other)
	{
		return code.isSubsetOf(other);
	}

	@Override
	public BitField and(final BitField other)
	{
		return code.and(other);
	}

	@Override
	public BitField or(final BitField other)
	{
		return code.or(other);
	}

	/**
	 * Decodes a 16-bit flag word into a set of ViewportStyle flags.
	 */
	public static EnumFlags<ViewportStyle> ofCode(final int bits)
	{
		return EnumFlags.fromShort(bits, ViewportStyle.class);
	}
}
