/*
 * Flag constants for MTEXT background fill, each with a bit code, a display key and a
 * DrawingVersion. The constants act as bit sets by delegating and, or and isSubsetOf to their own
 * code, and ofCode builds a typed flag set from raw bits.
 */
package de.torrino.ac.database;

import de.torrino.autocad.DrawingVersion;
import unnamed.BitField;
import unnamed.BitSetOperations;
import unnamed.CodecRegistry;
import unnamed.EnumFlags;

/**
 * MTEXT background fill flags
 */
public enum MTextBackground implements Labeled, BitSetOperations
{
	/**
	 * The first two constants carry BACKGROUND_FILL and TextFrame carries TEXT_FRAME as their
	 * DrawingVersion.
	 */
	UsesColor(0, "valMTEXT_BG_FILL_COLOR", DrawingVersion.BACKGROUND_FILL),
	Window(1, "valMTEXT_BG_FILL_WINDOW", DrawingVersion.BACKGROUND_FILL),
	TextFrame(4, "valMTEXT_BG_FILL_TEXT_FRAME", DrawingVersion.TEXT_FRAME)
	;

	/** An EnumFlags wrapper of the enum type */
	public static final EnumFlags<MTextBackground> VALUES_TYPED
		= EnumFlags.fromInt(0, MTextBackground.class);
	/** The bit set code for this enum value */
	private final BitSetOperations code;
	/** The display key for this enum value */
	private final String key;
	/**
	 * Set once from the constructor argument and never read by any method of this enum.
	 */
	private final DrawingVersion library;

	MTextBackground(final int value, final String key, final DrawingVersion library)
	{
		// The int goes through CodecRegistry.of, and every bit-set method below delegates to the
		// result.
		this.code = CodecRegistry.of(value);
		this.key = key;
		this.library = library;
	}

	/**
	 * Returns the raw key as given, unlike ProxyCapability.getKey, which looks its key up through
	 * I18n.
	 */
	@Override
	public String getLabel()
	{
		return this.key;
	}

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
	 * Builds an EnumFlags set from the given bits; VALUES_TYPED is the same call made with zero.
	 */
	public static EnumFlags<MTextBackground> ofCode(final int bits)
	{
		return EnumFlags.fromInt(Integer.valueOf(bits), MTextBackground.class);
	}
}
